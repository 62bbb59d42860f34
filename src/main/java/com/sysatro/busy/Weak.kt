/*
 * Property delegate that keeps the block's result only through a WeakReference; reading yields
 * null once it is collected or when nothing was given.
 */
package com.sysatro.busy

import java.lang.ref.WeakReference
import kotlin.reflect.KProperty

class Weak<T>() {
    private var weak: WeakReference<T?>? = null

    constructor(block: () -> T) : this() {
        weak = WeakReference(block())
    }

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T? = weak?.get()
}
