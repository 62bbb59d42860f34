/*
 * Holds process-wide state: the application contexts, the current browser activity and foreground
 * flags, with lookups that read MainApplication's top-activity reference and activity-source list.
 */
package com.syrenor.spn

import android.app.Activity
import android.app.Application

object Global {
    lateinit var internalContext: MainApplication
    lateinit var appContext: Application
    var browserActivity: MainActivity? = null
    var isBrowserForeground = false
    var isFirstStartMainActivity = true
    val POSITION_INTERVAL = 10

    fun getTopActivity():Activity?{
        return internalContext.topActivity?.get()
    }

    fun preActivityName(index:Int):String{
        return internalContext.actCreateSrc.get(index)
    }
}
