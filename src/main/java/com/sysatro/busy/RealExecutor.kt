package com.sysatro.busy

import java.util.concurrent.BlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit

/**
 * The worker pool under BusyExecutor: tasks wait in the BusyQueue, which also decides by task type
 * whether one more worker may start; workers above the core size stop after keepAliveTime idle.
 */
internal open class RealExecutor(
    private val corePoolSize: Int,
    private val maximumPoolSize: Int,
    keepAliveTime: Long,
    unit: TimeUnit,
    private val workQueue: BlockingQueue<Runnable>,
    private val threadFactory: ThreadFactory
) {
    private val keepAliveNanos = unit.toNanos(keepAliveTime)
    private val workers = HashSet<Thread>()

    fun execute(command: Runnable) {
        val worker = synchronized(workers) {
            // Decided under the lock and the worker added at once, so concurrent calls see its
            // count.
            val poolSize = workers.size
            // Below core a worker always starts; above it BusyQueue decides by the task type,
            // which needs a BusyFutureTask command.
            if (poolSize < maximumPoolSize && (poolSize < corePoolSize ||
                    (workQueue as BusyQueue<*>).canCreateWorker(poolSize, (command as BusyFutureTask<*>).taskType))
            ) threadFactory.newThread { runWorker() }.also { workers.add(it) } else null
        }
        workQueue.offer(command)
        // Started after the offer, so the new worker finds the task.
        worker?.start()
    }

    fun remove(task: Runnable): Boolean = workQueue.remove(task)

    /**
     * Returns true to skip the task without running it.
     */
    protected open fun beforeExecute(t: Thread, r: Runnable): Boolean = false

    protected open fun afterExecute(r: Runnable, t: Throwable?) {}

    private fun runWorker() {
        val thread = Thread.currentThread()
        try {
            while (true) {
                // An interrupt left by a cancelled task is cleared before the next take, and an
                // interrupted wait goes on waiting.
                Thread.interrupted()
                // Checked on every loop: a worker above the core size ends when poll times out
                // with null, and the finally drops it.
                val timed = synchronized(workers) { workers.size > corePoolSize }
                val task = try {
                    (if (timed) workQueue.poll(keepAliveNanos, TimeUnit.NANOSECONDS) else workQueue.take())
                        ?: break
                } catch (e: InterruptedException) {
                    continue
                }
                // A skipped task gets no afterExecute.
                if (beforeExecute(thread, task)) continue
                Thread.interrupted()
                var thrown: Throwable? = null
                try {
                    task.run()
                } catch (x: Throwable) {
                    thrown = x
                    // The rethrow ends this worker; no replacement is started here.
                    throw x
                } finally {
                    afterExecute(task, thrown)
                }
            }
        } finally {
            synchronized(workers) { workers.remove(thread) }
        }
    }
}
