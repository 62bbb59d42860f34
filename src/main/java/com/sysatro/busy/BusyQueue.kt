/*
 * Holds one PriorityBlockingQueue per task type, indexed through the Adapter, and caps how many
 * worker threads may run each type at once. take and poll serve only Busy.BusyThread callers: each
 * first releases the slot of the thread's previous task, then dequeue picks the smallest head
 * among types under their cap, and the new task's slot is counted. Idle threads wait on their own
 * Condition of the shared lock, ordered by thread index; offer wakes the lowest-index waiter and
 * records it in signalWaitMap until its wait returns, so canCreateWorker can tell idle threads
 * from ones already woken.
 */
package com.sysatro.busy

import android.util.SparseArray
import com.sysatro.busy.BusyTask.TaskType
import java.util.AbstractQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class BusyQueue<E : BusyFutureTask<*>>(private val adapter: Adapter) : AbstractQueue<E>(), BlockingQueue<E> {
    abstract class Adapter {
        abstract fun typeToIndex(type: TaskType): Int
        abstract fun getTypeMaxConcurrent(type: TaskType): Int
        abstract fun getTypeCount(): Int
    }
    /**
     * Iterates a snapshot, so later queue changes are not seen; remove deletes the last returned
     * task from the live sub-queues, and lastRet is -1 when nothing can be removed.
     */
    inner class Itr (private val array: Array<Any>) : MutableIterator<E> {
        private var cursor: Int = 0
        private var lastRet: Int = -1

        override fun hasNext(): Boolean {
            return cursor < array.size
        }

        @Suppress("UNCHECKED_CAST")
        override fun next(): E {
            if (cursor >= array.size) {
                throw NoSuchElementException()
            }
            lastRet = cursor
            cursor += 1
            return array[cursor - 1] as E
        }

        override fun remove() {
            if (lastRet < 0) {
                throw IllegalStateException()
            }
            removeEQ(array[lastRet])
            lastRet = -1
        }
    }

    /**
     * The lower priority, which is the thread's index, sorts first, so waitConditionQueue hands
     * out the lowest-index waiter.
     */
    class ThreadCondition(val priority: Int, val condition: Condition) : Comparable<ThreadCondition> {
        override fun compareTo(other: ThreadCondition): Int {
            return priority - other.priority
        }
    }

    private val mQueues: List<PriorityBlockingQueue<E>>
    private val waitConditionQueue = PriorityBlockingQueue<ThreadCondition>()
    /**
     * Waiters that offer has signalled but that have not yet returned from their wait, keyed by
     * thread index.
     */
    private val signalWaitMap = SparseArray<ThreadCondition>()
    private val lock = ReentrantLock()

    /**
     * Number of BusyThreads currently holding a task of each type; types other than LIGHT, MEDIUM
     * and HEAVY share the light counter.
     */
    private val curLightQueueSize = AtomicInteger(0)
    private val curMediumQueueSize = AtomicInteger(0)
    private val curHeavyQueueSize = AtomicInteger(0)

    init {
        // One sub-queue for each type index from 0 to getTypeCount() - 1, the range offer checks.
        val queueArr = ArrayList<PriorityBlockingQueue<E>>(adapter.getTypeCount())
        for (i in 0 until adapter.getTypeCount())
            queueArr.add(PriorityBlockingQueue<E>())
        mQueues = queueArr
    }

    override val size: Int
        get() {
            var size = 0
            lock.lock()
            try {
                for (queue in mQueues)
                    size += queue.size
            } finally {
                lock.unlock()
            }
            return size
        }

    /**
     * Must run under lock because it peeks and later polls. A head is considered only if its type
     * is below its cap; among those the smallest by compareTo wins, and ties keep the earlier
     * queue. For example, a HIGH light task and a NORMAL heavy task with light at its cap yields
     * the heavy task. Returns null when every head is blocked or all queues are empty.
     */
    private fun dequeue(): E? {
        var r: E? = null
        var index = -1
        for ((i, queue) in mQueues.withIndex()) {
            val task = queue.peek() ?: continue

            var currentHead: E? = if (allowRun(task.taskType)) task else null

            if (currentHead != null) {
                var next: E? = null
                r?.let {
                    next = if (currentHead!!.compareTo(r!!) < 0) {
                        index = i
                        currentHead
                    } else {
                        r
                    }
                }
                currentHead = next ?: let {
                    index = i
                    currentHead
                }
                r = currentHead
            }
        }
        return if (index >= 0) {
            mQueues[index].poll()
        } else {
            null
        }
    }

    override fun drainTo(c: MutableCollection<in E>, maxElements: Int): Int {
        if (c === this)
            throw IllegalArgumentException()
        if (maxElements <= 0)
            return 0
        lock.withLock {
            val count = Math.min(size, maxElements)
            var n = count.toLong()

            n--
            while (n >= 0) {
                // dequeue skips types at their concurrency limit and can return null before count
                // tasks are taken, and then draining stops early.
                val e = dequeue() ?: break
                c.add(e)
                n--
            }
            // n counts down from count - 1, so count - 1 - n is how many were taken: for count 3,
            // taking three leaves n at -1 and returns 3, while taking one leaves n at 1 and
            // returns 1.
            return (count - 1 - n).toInt()
        }
    }

    override fun drainTo(c: MutableCollection<in E>): Int {
        return drainTo(c, Integer.MAX_VALUE)
    }

    /**
     * The queue is unbounded, so the timeout is ignored and the task is added at once.
     */
    override fun offer(e: E, timeout: Long, unit: TimeUnit?): Boolean {
        return offer(e)
    }

    override fun take(): E? {
        // Callers that are not BusyThreads get null instead of blocking.
        val thread = Thread.currentThread() as? Busy.BusyThread ?: return null

        lock.lockInterruptibly()
        try {
            // Releases the slot of the task this thread ran last, so a finished task no longer
            // counts toward its type's cap.
            val executorType = thread.type
            if (null != executorType) {
                decrementCurPoolSize(executorType)
                thread.type = null
            }
            val thCond = getThreadCondition(thread)
            while (true) {
                val task = dequeue()
                if (task != null) {
                    task ?: return task
                    incrementCurPoolSize(task.taskType)
                    thread.type = task.taskType

                    return task
                }

                // Registers as idle before waiting so offer can wake this thread; await releases
                // the lock until signalled.
                waitConditionQueue.put(thCond)
                try {
                    thCond.condition.await()
                } finally {
                    waitConditionQueue.remove(thCond)
                    signalWaitMap.remove(thCond.priority)
                }
            }
        } finally {
            lock.unlock()
        }
    }

    /**
     * A zero timeout tries dequeue once and returns without waiting, though it still releases the
     * thread's previous slot.
     */
    override fun poll(): E? = poll(0, TimeUnit.NANOSECONDS)

    override fun poll(timeout: Long, unit: TimeUnit): E? {
        val thread = Thread.currentThread() as? Busy.BusyThread ?: return null


        val nanos = unit.toNanos(timeout)
        lock.lockInterruptibly()


        var last = nanos
        var task: E? = null

        try {
            val executorType = thread.type
            if (null != executorType) {
                decrementCurPoolSize(executorType)
                thread.type = null
            }
            val thCond = getThreadCondition(thread)
            while (true) {
                dequeue()?.let {
                    task = it
                }
                // awaitNanos returns the time left, so the loop ends once a task is found or that
                // time drops to zero or below.
                if (task != null || last <= 0) {
                    break
                }

                waitConditionQueue.put(thCond)
                try {
                    // set remain time
                    last = thCond.condition.awaitNanos(last)
                } finally {
                    waitConditionQueue.remove(thCond)
                    signalWaitMap.remove(thCond.priority)
                }
            }
            // A slot is counted only when a task is handed out; a thread that timed out keeps type
            // null.
            task?.let {
                incrementCurPoolSize(it.taskType)
                thread.type = it.taskType
            }
        } finally {
            lock.unlock()
        }
        return task
    }

    /**
     * Creates the Condition from this queue's lock on first use and caches it on the thread, with
     * the thread's index as its wait order.
     */
    private fun getThreadCondition(thread: Busy.BusyThread): ThreadCondition {
        var thCond = thread.thCond
        if (null == thCond) {
            val index = thread.index
            val thCondN = lock.newCondition()
            thCond = ThreadCondition(index, thCondN)
            thread.thCond = thCond
        }
        return thCond
    }
    /**
     * those methods from AbstractQueue
     */
    override fun peek(): E? {
        // Returns the smallest head across all sub-queues by compareTo, ignoring the per-type caps
        // that dequeue applies, so it can name a task that take would skip.
        lock.withLock {
            var head: E? = null
            for (queue in mQueues) {
                var currentHead = queue.peek()
                currentHead?.let {
                    if (head == null) {
                        head = it
                        return@let
                    }
                    val next = if (it.compareTo(head!!) < 0) {
                        it
                    } else {
                        head!!
                    }
                    currentHead = next as E?
                }

                currentHead?.let {
                    head = it
                }
            }
            return head
        }
    }

    override fun iterator(): MutableIterator<E> {
        // Elements come queue by queue in each PriorityBlockingQueue's array order, not in
        // priority order.
        val list = ArrayList<Any>(size)
        for (queue in mQueues) {
            list.addAll(queue.toArray())
        }
        return Itr(list.toArray())

    }

    /**
     * Never blocks; offer either adds the task or throws.
     */
    override fun put(e: E) {
        this.offer(e)
    }

    override fun offer(e: E): Boolean {
        lock.withLock {
            val queueIndex = adapter.typeToIndex(e.taskType);
            val count = adapter.getTypeCount()
            // An adapter index outside the sub-queue list throws instead of dropping the task.
            if (!(0 <= queueIndex && count > queueIndex)) {
                throw IllegalStateException("index $queueIndex out of 0..${adapter.getTypeCount() - 1}")
            }
            mQueues[queueIndex].offer(e)
            // Wakes at most one idle thread, only when the new task's type is under its cap, and
            // not when the caller is a BusyThread whose runAfter is true.
            if (allowRun(e.taskType)) {
                val any = Thread.currentThread()
                val runAfter = (any as? Busy.BusyThread)?.runAfter
                if (runAfter != true) {
                    val waitThread = waitConditionQueue.poll()
                    waitThread?.let {
                        // Recorded as signalled so canCreateWorker stops counting this thread as
                        // idle before it wakes.
                        signalWaitMap.put(it.priority, it)
                        it.condition.signal()
                    }
                }
            }
            return true
        }
    }

    override fun remainingCapacity(): Int {
        return Integer.MAX_VALUE
    }

    private fun removeEQ(any: Any) {
        remove(any as E)
    }

    override fun remove(element: E): Boolean {
        lock.withLock {
            for (queue in mQueues) {
                queue.remove(element).let {
                    if (it) return true
                }
            }
            return false
        }


    }

    override fun contains(element: E): Boolean {
        lock.withLock {
            for (queue in mQueues) {
                if (queue.contains(element))
                    return true
            }
            return false
        }

    }

    /**
     * Joins each sub-queue's text with no separator and without taking the lock.
     */
    override fun toString(): String {
        val buffer = StringBuffer()
        for (queue in mQueues) {
            buffer.append(queue.toString())
        }
        return buffer.toString()
    }

    override fun clear() {
        lock.withLock {
            for (queue in mQueues)
                queue.clear()

        }

    }

    override fun toArray(): Array<Any> {
        val list = ArrayList<Any>(size)
        for (queue in mQueues) {
            list.addAll(queue.toArray())
        }
        return list.toArray()
    }
    /**
     * custom thread pool methods
     */
    fun canCreateWorker(poolSize: Int, newTaskType: TaskType): Boolean {
        var canCreate = true
        lock.lock()
        try {
            // Idle threads are waiters not yet signalled; for example, 3 waiting with 1 signalled
            // gives 2, so a waiting thread can take the task and no worker is created.
            val waitSize = waitConditionQueue.size - signalWaitMap.size()
            if (waitSize > 0) {
                canCreate = false
            } else {
                // Otherwise a worker is allowed only when poolSize is below the type's maximum and
                // the type itself is under its cap.
                val maxPoolSize = adapter.getTypeMaxConcurrent(newTaskType)
                canCreate = poolSize < maxPoolSize
                if (canCreate) {
                    canCreate = allowRun(newTaskType)
                }
            }
        } finally {
            lock.unlock()
        }
        return canCreate
    }

    private fun getTaskTypeCurPoolSize(type: TaskType): AtomicInteger {
        return when (type) {
            TaskType.LIGHT -> curLightQueueSize
            TaskType.MEDIUM -> curMediumQueueSize
            TaskType.HEAVY -> curHeavyQueueSize
            else -> curLightQueueSize
        }
    }

    private fun incrementCurPoolSize(type: TaskType): Int {
        return getTaskTypeCurPoolSize(type).incrementAndGet()
    }

    private fun decrementCurPoolSize(type: TaskType): Int {
        return getTaskTypeCurPoolSize(type).decrementAndGet()
    }

    /**
     * For example, with a maximum of 2, a type with 2 running tasks is blocked until take or poll
     * releases one.
     */
    private fun allowRun(type: TaskType): Boolean {
        return getTaskTypeCurPoolSize(type).get() < adapter.getTypeMaxConcurrent(type)
    }
}
