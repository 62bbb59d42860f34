/*
 * Top-level helpers that run work on a posting handler, on the single-threaded LogicScheduler, or
 * on the Default pool after a delay; closeHandler stops any further handler posts.
 */
package com.syrenor.spn

import com.common.unit.AbandonHandler
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private val UI = Dispatchers.Main

private val LOGIC = LogicScheduler

private val ASYNC = Dispatchers.Default

private val Unconfined: CoroutineDispatcher = Dispatchers.Unconfined

private val mHandler = AbandonHandler()

/**
 * The abandon flag is set first so that workOnUi stops posting, then every pending callback is
 * dropped.
 */
fun closeHandler() {
    try {
        if (mHandler != null) {
            mHandler.setAbandon(true)
            mHandler.removeCallbacksAndMessages(null)
        }
    } catch (e: Exception) {
    }
}

fun workOnUi(l: Long, hRunnable: Runnable?) {
    if (mHandler != null && !mHandler.isAbandon()) {
        // A delay of zero or less posts at once; exceptions from the runnable are printed, not
        // rethrown.
        if (l <= 0L) {
            mHandler.post { try {
                hRunnable?.run()
            }catch (e: Exception){
                e.printStackTrace()
            } }
        } else {
            mHandler.postDelayed({ try {
                hRunnable?.run()
            }catch (e: Exception){
                e.printStackTrace()
            } }, l)
        }
    }
}

/**
 * Each call makes a new scope on LogicScheduler, so jobs still run in order on its single thread.
 */
fun <T> workOnLogic(job: suspend CoroutineContext.() -> T) = CoroutineScope(LOGIC).launch {
    job(coroutineContext)
}

fun <T> workAsync(delayTime: Long = 0, job: suspend CoroutineContext.() -> T) =
    GlobalScope.launch {  // this: CoroutineScope
        withContext(ASYNC) {
            delay(delayTime)
            job(coroutineContext)
        }
    }
