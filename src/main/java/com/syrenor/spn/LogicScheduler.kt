/*
 * Acts as the coroutine dispatcher behind workOnLogic: blocks go to a fixed pool of one named
 * worker thread, and closing the dispatcher is refused.
 */
package com.syrenor.spn

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ExecutorCoroutineDispatcher

// Single-threaded dispatcher that runs all logic work sequentially.
object LogicScheduler : ExecutorCoroutineDispatcher() {

    override val executor: ExecutorService = Executors.newFixedThreadPool(1) { r: Runnable? ->
        Thread(
            r,
            "LogicScheduler-worker-${AtomicInteger().incrementAndGet()}"
        )
    }

    /**
     * If the executor rejects the block, the exception is swallowed and the block never runs.
     */
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        try {
            executor.execute(block)
        } catch (e: RejectedExecutionException) {
        }
    }

    /**
     * Throws IllegalStateException because the shared executor backs every workOnLogic call.
     */
    override fun close() {
        error("Close cannot be invoked on LogicScheduler")
    }

}
