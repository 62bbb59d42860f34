/*
 * Wraps a Callable or Runnable as a FutureTask that carries a sort key for priority queues: group
 * first, then a numeric priority, then creation order. setPriority, setQueueHead and setQueueTail
 * each rewrite that key, so the last call wins. run renames the worker thread to the task name
 * while it runs, and failures are rethrown unless tryCache is set.
 */
package com.sysatro.busy

import android.text.TextUtils
import com.sysatro.busy.BusyTask.TaskType
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.atomic.AtomicLong
import kotlin.properties.Delegates

open class BusyFutureTask<V> : FutureTask<V>, Comparable<BusyFutureTask<*>> {

    /** 任务名称  */
    internal var name: String? = null

    /** 是否在任务执行出错时进行错误捕获否则抛出异常  */
    internal var tryCache: Boolean = false

    /**
     * Taken from a shared counter at construction, so tasks that tie on group and priority come
     * out in the order they were created.
     */
    private val mCreateOrder: Long

    private var mGroupPriority: GroupPriority = GroupPriority.NORMAL

    /** 任务优先级  */
    private var mPriority: Long = 0

    var taskType: TaskType = TaskType.LIGHT

    /**
     * Reading this before it is assigned throws IllegalStateException.
     */
    var taskId: Int by Delegates.notNull()

    sealed class GroupPriority(val id: Int) {
        /** 插入到队列头  */
        object HIGH : GroupPriority(-1)

        /** 按优先级排序  */
        object NORMAL : GroupPriority(0)
        /** 插入到队尾  */
        object LOW : GroupPriority(1)
    }

    constructor(callable: Callable<V>) : super(callable) {
        this.mCreateOrder = Companion.CREATE_ORDER.getAndIncrement()
    }

    constructor(runnable: Runnable, result: V) : super(runnable, result) {
        this.mCreateOrder = Companion.CREATE_ORDER.getAndIncrement()
    }

    /**
     * Zero is ignored and leaves any head or tail placement in place; smaller values sort earlier.
     */
    fun setPriority(priority: Long) {
        if (priority != 0L) {
            mGroupPriority = GroupPriority.NORMAL
            mPriority = priority
        }
    }

    /**
     * Each call takes -1, -2, -3 and so on, so the most recent head task sorts before earlier head
     * tasks.
     */
    fun setQueueHead() {
        mGroupPriority = GroupPriority.HIGH
        mPriority = Companion.DECREASE_NUMBER.getAndDecrement()
    }

    /**
     * Each call takes 1, 2, 3 and so on, so tail tasks keep the order they were placed in.
     */
    fun setQueueTail() {
        mGroupPriority = GroupPriority.LOW
        mPriority = Companion.INCREASE_NUMBER.getAndIncrement()
    }


    fun logicThread(): Boolean {
        return taskType === TaskType.LOGIC
    }

    fun mainThread(): Boolean {
        return taskType === TaskType.MAIN
    }

    /**
     * Negative means this task leaves a PriorityBlockingQueue first: HIGH (-1) beats NORMAL (0)
     * beats LOW (1), then the lower mPriority wins, then the earlier mCreateOrder.
     */
    override fun compareTo(other: BusyFutureTask<*>): Int {
        if (mGroupPriority.id < other.mGroupPriority.id)
            return -1
        return if (mGroupPriority.id > other.mGroupPriority.id)
            1
        else if (mPriority < other.mPriority)
            -1
        else if (mPriority > other.mPriority)
            1
        else if (mCreateOrder < other.mCreateOrder)
            -1
        else if (mCreateOrder > other.mCreateOrder)
            1
        else
            0
    }

    override fun run() {
        var priorName: String? = null

        if (!TextUtils.isEmpty(name)) {
            priorName = Thread.currentThread().name
            Thread.currentThread().name = name
        }

        super.run()

        if (!TextUtils.isEmpty(priorName)) {
            Thread.currentThread().name = priorName
        }

    }

    /**
     * The failure is stored first so get() reports it; without tryCache it is then thrown out of
     * run to the worker thread.
     */
    override fun setException(throwable: Throwable) {
        super.setException(throwable)
        if (!tryCache) {
            throw throwable
        }
    }

    companion object {
        private val INCREASE_NUMBER = AtomicLong(1)
        private val DECREASE_NUMBER = AtomicLong(-1)
        private val CREATE_ORDER = AtomicLong(0)
    }
}
