/*
 * Thin logging wrapper that sends debug, warning and error messages to Android Log under one fixed
 * tag; each call returns what Log returns.
 */
package com.sysatro.cndao

import android.util.Log

object DaoLog {
    private var TAG = "cnDAO"
    private const val VERBOSE = 2
    private const val DEBUG = 3
    private const val INFO = 4
    private const val WARN = 5
    private const val ERROR = 6
    private const val ASSERT = 7
    fun d(msg: String): Int {
        return Log.d(TAG, msg)
    }

    fun w(msg: String): Int {
        return Log.w(TAG, msg)
    }

    fun w(msg: String, th: Throwable): Int {
        return Log.w(TAG, msg, th)
    }

    fun e(msg: String, th: Throwable): Int {
        return Log.e(TAG, msg, th)
    }
}
