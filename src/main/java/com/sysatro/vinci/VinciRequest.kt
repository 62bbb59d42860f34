/*
 * Base for fluent requests with the self type T, so each setter returns the concrete subclass for
 * chaining. It holds placeholder and error images, each either as a resource id or as an already
 * resolved Drawable.
 */
package com.sysatro.vinci

import android.content.res.Resources
import android.graphics.drawable.Drawable
import com.sysatro.busy.BusyTask
import com.sysatro.lifecycle.Lifecycle

abstract class VinciRequest<T : VinciRequest<T>>(private val busyBuilder: BusyTask.Builder) {

    private var preResId: Int = 0
    private var preDrawable: Drawable? = null
    private var errResId: Int = 0
    private var errDrawable: Drawable? = null
    protected var viewLifecycle = true
        private set
    protected var lifecycle: Lifecycle? = null

    sealed class State {
        object Source : State()
        object Previous : State()
        object Error : State()
    }

    companion object {

    }

    /**
     * Clearing the drawable makes the next getPreDrawable resolve the new id instead of returning
     * a stale image.
     */
    fun preResourceId(resId: Int): T {
        preResId = resId
        preDrawable = null
        // This unchecked cast only holds when each subclass passes itself as T.
        return this as T
    }

    fun errResourceId(resId: Int): T {
        errResId = resId
        errDrawable = null
        return this as T
    }

    /**
     * An id of 0 means nothing is pending. A non-zero id is resolved once and then reset to 0, so
     * the first call after preResourceId(5) loads the drawable and later calls return the cached
     * one.
     */
    protected fun getPreDrawable(res: Resources): Drawable? {
        if (preResId != 0) {
            preDrawable = res.getDrawable(
                preResId
            )
            preResId = 0
        }
        return preDrawable
    }

    /**
     * Uses the same resolve-once rule as getPreDrawable, applied to the error image.
     */
    protected fun getErrDrawable(res: Resources): Drawable? {
        if (errResId != 0) {
            errDrawable = res.getDrawable(
                errResId
            )
            errResId = 0
        }
        return errDrawable
    }

}
