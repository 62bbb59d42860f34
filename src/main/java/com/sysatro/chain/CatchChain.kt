/*
 * Chain node that receives the thrown error as its input value and hands it to an error handler.
 */
package com.sysatro.chain

/**
 *  捕获错误章节
 */
class CatchChain<R> private constructor(function: (task: Flow<R>, e: Throwable) -> R) :
    Chain<Any?, R>({ flow: Flow<R>, o: Any? -> function(flow, o as Throwable) }) {

    companion object {

        @JvmSynthetic
        internal fun <R> createBreak(block: (task: Flow<R>, e: Throwable) -> Unit): CatchChain<R> {
            return CatchChain { flow: Flow<R>, tr: Throwable ->
                block(flow, tr)
                // Cancelling lets the walk through later nodes stop at doTask's isCanceled check.
                flow.cancel()
                Any() as R
            }
        }

    }

}
