/*
 * Wraps a com.sysatro.lifecycle.Lifecycle and forwards with(context) to it.
 */
package com.sysatro.busy

import android.content.Context

class Lifecycle {
    private val lifecycle = com.sysatro.lifecycle.Lifecycle()
    /**
     * Delegates to the wrapped com.sysatro.lifecycle.Lifecycle.
     */
    fun with(context: Context) = lifecycle.with(context)
}
