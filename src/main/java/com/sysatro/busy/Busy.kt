/*
 * Schedules Runnable, BusyAsync and BusyTask work onto one shared BusyExecutor pool, and tracks
 * each task by id through numbered stages. execute(BusyTask) caches the task and applies the
 * message-code rules. It then either posts the task to the delay thread or passes it to
 * immediatelyExecute, which wraps it as a BusyFutureTask and hands it to poolExecute. GROUP tasks
 * go through interceptMsgConcurrentTask, which caps how many tasks run at once per msgCode and
 * parks the rest in a priority queue. The listener given to the executor rechecks lifecycle and
 * stage before a run, and at the end clears all four registries and admits the next waiting task.
 * cancelTask and updateLifecycle work on the same registries, each guarded by its own
 * ReentrantLock.
 */
package com.sysatro.busy

import android.app.Application
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.Message
import android.util.SparseArray
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.lifecycle.LifecycleRegistry
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock

object Busy {
    /**
     * Also the prefix of every thread name built here: the delay thread and the pool threads made
     * by DefaultThreadFactory.
     */
    private const val TAG = "Busy"

    /**
     * Only the Pause branch of updateLifecycle synchronizes on this, so two Pause updates cannot
     * withdraw futures at the same time.
     */
    private val mLock = Any()

    /**
     * Assigned in the init block below; every task reaches a thread through this single executor.
     */
    private val mBusyExecutor: BusyExecutor

    /**
     * DefaultThreadFactory reads this while mBusyExecutor is built in init. This declaration must
     * therefore stay above the init block, or the factory would read it before it is assigned.
     */
    private var THREAD_GROUP_NAME: String = "Busy"

    /**
     * Built on first use. Nothing here quits the HandlerThread, so it lives as long as the object.
     * Each delayed message carries its BusyTask in obj.
     */
    private val mDelayHandler: Handler by lazy {
        val thread = HandlerThread("$TAG-Delay")
        thread.start()
        object : Handler(thread.looper) {
            override fun handleMessage(msg: Message) {
                val task = msg.obj as BusyTask
                // A task cancelled during its delay has already been taken out of mAllTasks by
                // executeTaskEnd, so a late message for it is dropped here.
                val taskCache = getTaskCache(task.taskId)
                if (taskCache != null) {
                    if (task.setTaskStage(3)) { // 更新任务阶段为即时执行
                        immediatelyExecute(task)
                    }
                }
            }
        }
    }

    /**
     * Live tasks by taskId. Filled in execute(BusyTask) and emptied only through removeTaskCache
     * in executeTaskEnd, so a missing id everywhere else means the task has ended.
     */
    private val mAllTasks = SparseArray<BusyTask>()
    private val allTasksLock = ReentrantLock() // 对mAllTasks进行访问的锁，保证并发访问的安全

    /**
     * Maps a msgCode to the ids of registered tasks with that code, for the ALONE_* rules. Empty
     * sets are dropped, so a present entry always holds at least one id.
     */
    private val mMsgTasks = SparseArray<MutableSet<Int>>()
    private val msgTasksLock = ReentrantLock() // 对mMsgTasks进行访问的锁，保证并发访问的安全

    /**
     * Maps a msgCode to the ids of GROUP tasks admitted to the pool and not yet ended. Its size is
     * compared against msgConcurrent.
     */
    private val mRunningMsgTasks = SparseArray<MutableSet<Int>>()
    private val runningMsgLock = ReentrantLock() // 对mRunningMsg进行访问的锁，保证并发访问的安全

    /**
     * Maps a msgCode to GROUP futures parked because their code's running count had reached the
     * limit. The queue orders them by BusyFutureTask's own comparison.
     */
    private val mMsgConcurrentWaitTasks = SparseArray<PriorityBlockingQueue<BusyFutureTask<*>>>()
    private val msgConcurrentLock = ReentrantLock() // 对mMsgConcurrentTasks进行访问的锁，保证并发访问的安全

    /**
     * Declared before the init block, so it already exists when init assigns it to the executor.
     */
    private val executeListener = object : ExecuteListener {
        override fun executeTaskStart(taskId: Int): Boolean {
            val taskCache = getTaskCache(taskId)
            // The lifecycle is checked again at run time because its state may have changed while
            // the task waited in the pool. Stage 5, set below, is what cancelTask reads to decide
            // whether it must end the task itself.
            if (taskCache != null) {
                // 双重检查
                taskCache.lifecycle?.let {
                    if (it.curState != Lifecycle.State.Start) {
                        return true // true 取消任务执行
                    }
                }
                // 再次检查当前任务状态，当前已经为 Cancel 的任务依然会继续执行，在线程执行时检查一遍，减少无效执行
                // 更新任务状态，失败则取消任务执行
                return taskCache.setTaskStage(5).not()
            }
            // An id that is no longer cached returns false, so this check never asks to cancel it.
            return false
        }

        override fun executeTaskEnd(taskId: Int) {
            // removeTaskCache gets and removes the entry under one lock. When both cancelTask and
            // the run's own end reach this, only the first one does the cleanup below.
            val taskCache = removeTaskCache(taskId)
            if (taskCache != null) {
                taskCache.setTaskStage(7) // 更新任务阶段为结束
                removeMsgTasks(taskCache.msgCode, taskCache.taskId)
                if (taskCache.msgCodeValid()) {
                    // The running slot is freed before releaseMsgConcurrentTask runs. The waiting
                    // task it admits then sees the lowered count instead of being parked again.
                    removeRunningMsgTasks(taskCache.msgCode, taskCache.taskId)
                    releaseMsgConcurrentTask(taskCache) // 释放等待的并发任务继续执行
                    removeMsgConcurrentWaitTasks(taskCache) // 如果当前任务在等待并发队列中，则移除任务
                }
            }
        }

    }

    init {
        val mCpuCount: Int = Runtime.getRuntime().availableProcessors() // cpu核数
        val minThreadNum: Int = mCpuCount
        // Example: 4 cores gives a core size of 4 and a maximum of max(8, 16) = 16; 1 core gives 1
        // and 8.
        val maxThreadNum: Int = Math.max(8, minThreadNum * 4)
        val keepAliveTime: Long = 40
        mBusyExecutor = BusyExecutor(
            minThreadNum, maxThreadNum, keepAliveTime,
            TimeUnit.SECONDS, DefaultThreadFactory()
        )
        mBusyExecutor.mExecuteListener = executeListener
    }

    /**
     * [application] 为 Application , 进行上下文保存，以及未绑定 [Context] 的组件的生命周期控制
     */
    fun init(application: Application) {
        LifecycleRegistry.init(application)
    }

    /**
     * 立即执行任务
     */
    fun execute(r: Runnable): Int {
        return execute(r, 0)
    }

    /**
     * 延时[delay]毫秒执行任务，执行完毕后释放[r]
     */
    fun execute(r: Runnable, delay: Long): Int {
        return execute(delay = delay) { r.run() }
    }

    /**
     * 延时[delay]毫秒执行任务
     * [context] 用于控制生命周期
     */
    fun execute(delay: Long = 0, context: Context? = null, r: () -> Unit): Int {
        // A context-bound task gets a fresh Lifecycle, which immediatelyExecute and the listener
        // consult before running. A delay of 0 or less skips the delay thread.
        val task = BusyTask.Builder()
            .runnable(r)
            .delayed(delay, TimeUnit.MILLISECONDS)
            .lifecycle(if (context != null) Lifecycle().with(context) else null)
            .typeLight() // 轻量任务
            .build()
        return execute(task)
    }

    /**
     * 立即执行异步任务
     */
    fun execute(r: BusyAsync<*, *, *>): Int {
        return execute(r, 0)
    }

    /**
     * 延时[delay]毫秒执行任务
     * [context] 用于控制生命周期
     */
    fun execute(r: BusyAsync<*, *, *>, delay: Long = 0, context: Context? = null): Int {
        // Follows the same path as the lambda variant, but the work is carried as asyncTask.
        // Cancellation therefore goes through BusyAsync.cancel and its runnableFuture.
        val task = BusyTask.Builder()
            .asyncTask(r)
            .delayed(delay, TimeUnit.MILLISECONDS)
            .lifecycle(if (context != null) Lifecycle().with(context) else null)
            .typeMiddle() // 中量AsyncTask
            .build()
        return execute(task)
    }

    /**
     * 在UI线程执行
     */
    fun postUi(r: () -> Unit): Int {
        return postUi(delay = 0, r = r)
    }

    /**
     * 在UI线程执行
     */
    fun postUi(r: Runnable): Int {
        return postUi(r, 0)
    }

    /**
     * 延时[delay]毫秒在UI线程执行
     */
    fun postUi(r: Runnable, delay: Long): Int {
        return postUi(delay = delay) { r.run() }
    }

    /**
     * 延时[delay]毫秒在UI线程执行
     * [context] 用于控制生命周期
     */
    fun postUi(delay: Long = 0, context: Context? = null, r: () -> Unit): Int {
        // Differs from the lambda execute only by typeMain. configFutureTask copies the resulting
        // taskType onto the future.
        val task = BusyTask.Builder()
            .runnable(r)
            .delayed(delay, TimeUnit.MILLISECONDS)
            .lifecycle(if (context != null) Lifecycle().with(context) else null)
            .typeMain() // 在UI线程执行的任务属于轻量任务
            .build()
        return execute(task)
    }

    /**
     * 函数形参的方式在UI线程中执行任务
     */
    fun runOnUiThread(r: () -> Unit): Int {
        return runOnUiThread(Runnable { r() })
    }

    /**
     * 在UI线程中执行任务
     */
    fun runOnUiThread(r: Runnable): Int {
        // Stays 0 when the runnable runs inline on the main thread, since no task is created and
        // there is nothing to cancel.
        var taskId = 0
        if (isMainThread()) {
            // Runs synchronously, before this method returns.
            r.run()
        } else {
            taskId = postUi(r)
        }
        return taskId
    }

    /**
     * 执行任务
     *
     * @param task 任务
     * @return taskId 任务Id
     */
    fun execute(task: BusyTask): Int {
        // Throws for a task with neither runnable nor asyncTask. Returns the id without scheduling
        // for a task that is not in stage 1.
        if (checkTaskInvalid(task)) return task.taskId

        // Cached before the message checks because a cancellation there ends through
        // executeTaskEnd, which needs the cached entry to set stage 7 and clean up.
        putTaskCache(task.taskId, task)
        // 检查
        if (checkMsgTypeShouldCanceled(task)) return task.taskId

        // 更新任务阶段为准备
        if (task.setTaskStage(2).not()) return task.taskId

        // A delayed task stays at stage 2 until the delay thread's message moves it to 3.
        // Cancelling it in between removes the cache entry, so the message is ignored.
        if (task.delayMillis > 0) {
            val msg = mDelayHandler.obtainMessage(0, task)
            mDelayHandler.sendMessageDelayed(msg, task.delayMillis)
        } else if (task.setTaskStage(3)) { // 更新任务阶段为即时执行
            immediatelyExecute(task)
        }
        return task.taskId
    }

    /**
     * 检查任务是否有效
     *
     * @return true 任务无效 / false 任务有效
     */
    private fun checkTaskInvalid(task: BusyTask): Boolean {
        // The task is closed out with stages 6 and 7 before the throw; it never enters mAllTasks.
        if (task.runnable == null && task.asyncTask == null) {
            task.setTaskStage(6) // 取消任务
            task.setTaskStage(7)
            throw NullPointerException("task.runnable() == null && task.taskRunnable() == null")
        }
        if (task.taskStage != 1) { // 仅在创建阶段执行任务，避免重复提交执行
            task.setTaskStage(6) // 更新任务阶段为取消
            task.setTaskStage(7)
            return true
        }
        return false
    }

    /**
     * 检查是否需要取消任务
     *
     * @return true 需要取消任务，false 不需要取消任务
     */
    @Suppress("LocalVariableName")
    private fun checkMsgTypeShouldCanceled(task: BusyTask): Boolean {
        // Only tasks with a valid msgCode take part; others skip both the rules and the mMsgTasks
        // registration.
        if (task.msgCodeValid()) {
            when (task.msgType) {
                BusyTask.MsgType.ALONE_LIFE -> { // 消息独占
                    // Any registered task with the same code, at any stage, blocks the new one,
                    // which is then cancelled and ended at once.
                    val msgTasks = getMsgTasks(task.msgCode)
                    if (msgTasks != null) {
                        task.setTaskStage(6)
                        executeListener.executeTaskEnd(task.taskId)
                        return true
                    }
                }
                BusyTask.MsgType.ALONE_QUEUE -> { // 消息队列优先，取消新的
                    val msgTasks = getMsgTasks(task.msgCode)
                    // Only same-code tasks not yet running (stage below 5) block the new one.
                    // Example: if A is delayed at stage 2, a new B is cancelled; if A is at stage
                    // 5, B goes through and both run.
                    if (msgTasks != null && msgTasks.isNotEmpty()) {
                        run RunBlock@{
                            msgTasks.forEach {
                                val _taskCache = getTaskCache(it)
                                if (_taskCache != null && _taskCache.taskStage < 5) {
                                    task.setTaskStage(6)
                                    executeListener.executeTaskEnd(task.taskId)
                                    return true
                                }
                            }
                        }
                    }
                }
                BusyTask.MsgType.ALONE_QUEUE_NEW -> { // 消息队列优先，优先新的消息
                    val msgTasks = getMsgTasks(task.msgCode)
                    if (msgTasks != null && msgTasks.isNotEmpty()) {
                        run RunBlock@{
                            // Pending same-code tasks are cancelled without interrupt, and each
                            // ends through cancelTask. The loop walks getMsgTasks' copy, so those
                            // removals from the live set cannot disturb it.
                            msgTasks.forEach {
                                val _taskCache = getTaskCache(it)
                                if (_taskCache != null && _taskCache.taskStage < 5) {
                                    cancelTask(_taskCache.taskId, false)
                                }
                            }
                        }
                    }
                }
                else -> {

                }
            }
            // Registered after the rules so the new task never finds itself during its own checks.
            // GROUP and other types always reach this point.
            putMsgTasks(task.msgCode, task.taskId)
        }
        return false
    }

    /**
     * 根据任务Id取消任务，允许中断已执行的任务
     *
     * @param taskId  任务Id
     */
    fun cancelTask(taskId: Int) {
        cancelTask(taskId, true)
    }

    /**
     * 根据任务Id取消任务
     *
     * @param taskId  任务Id
     * @param canInterrupted 在任务已经执行的情况下，是否允许取消
     */
    fun cancelTask(taskId: Int, canInterrupted: Boolean) {
        // Unknown ids, including tasks that have already ended, are ignored.
        val taskCache = getTaskCache(taskId)
        if (taskCache != null) {
            mDelayHandler.removeCallbacksAndMessages(this)
            val asyncTask = taskCache.asyncTask
            // The future is cancelled and also handed to the executor's remove, so a task still
            // waiting there is withdrawn.
            if (asyncTask != null) {
                asyncTask.cancel(canInterrupted)
                mBusyExecutor.remove(asyncTask.runnableFuture) // 移除任务线程
            } else {
                val futureTask = taskCache.runnable as? BusyFutureTask<*>
                if (futureTask != null) {
                    futureTask.cancel(canInterrupted)
                    mBusyExecutor.remove(futureTask) // 移除任务线程
                }
            }
            // 取消任务
            var taskStage: Int
            // The old stage decides who ends the task. Below 5, it never reached a thread and is
            // ended here. At 5 or above, cleanup is left to executeTaskEnd from the running side.
            synchronized(taskCache) {
                taskStage = taskCache.taskStage
                taskCache.setTaskStage(6)
            }
            // 任务未执行，主动结束任务执行
            if (taskStage < 5) {
                executeListener.executeTaskEnd(taskId) // 取消任务只负责取消正在等待执行的任务，已经开始执行的任务会立即执行结束
            }
        }
    }

    /**
     * 立即执行
     */
    internal fun immediatelyExecute(task: BusyTask) {
        // 检查是否需要立即执行，是则立即执行任务
        val lifecycle = task.lifecycle
        // A lifecycle outside Start defers to updateLifecycle: Destroy cancels the task, and Pause
        // at stage 3 does nothing. The task then waits at stage 3 until a later Start update calls
        // back here.
        if (lifecycle != null) {
            if (lifecycle.curState != Lifecycle.State.Start) {
                updateLifecycle(task)
                return
            }
        }

        // 普通 Runnable 包装为 BusyFutureTask 后回写到任务中
        val futureTask = task.asyncTask?.runnableFuture ?: task.runnable?.run {
            // Written back because cancelTask, the wait queue and poolExecute only find the
            // wrapper by casting task.runnable to BusyFutureTask. A runnable that already is one
            // is reused.
            this as? BusyFutureTask<*> ?: BusyFutureTask<Any?>(this, null).also {
                task.runnable = it
            }
        }

        if (futureTask == null) {
            throw NullPointerException("task.runnable() == null && task.taskRunnable() == null")
        }
        // Runs before stage 4 so the future carries taskId, which the wait-queue lookups use to
        // find the cached task again.
        configFutureTask(futureTask, task)
        // 更新任务阶段为执行
        if (task.setTaskStage(4).not()) return
        // 提交执行
        poolExecute(task)
    }

    /**
     * 任务池执行
     */
    private fun poolExecute(task: BusyTask) {
        // Null means the task was parked in the wait queue. A non-null result may be a different
        // waiting task admitted in its place.
        val result = interceptMsgConcurrentTask(task)
        result?.run {
            val asyncTask = result.asyncTask
            if (asyncTask != null) {
                mBusyExecutor.execute(asyncTask)
            } else {
                val futureTask = result.runnable as? BusyFutureTask<*>
                if (futureTask != null) {
                    mBusyExecutor.execute(futureTask)
                }
            }
        }
    }

    private fun configFutureTask(futureTask: BusyFutureTask<*>, task: BusyTask) {
        when {
            // queueHead wins when both flags are set; priority applies only when neither is.
            task.queueHead -> futureTask.setQueueHead()
            task.queueTail -> futureTask.setQueueTail()
            else -> futureTask.setPriority(task.priority.toLong())
        }
        futureTask.tryCache = task.tryCatch
        futureTask.taskType = task.taskType
        futureTask.taskId = task.taskId
        futureTask.name = task.name
    }

    private fun removeTaskCache(taskId: Int): BusyTask? {
        var taskCache: BusyTask? = null
        allTasksLock.lock()
        try {
            taskCache = mAllTasks[taskId]
            if (taskCache != null) {
                mAllTasks.remove(taskId)
            }
        } finally {
            allTasksLock.unlock()
        }
        return taskCache
    }

    /**
     * Returns null once executeTaskEnd has removed the task.
     */
    internal fun getTaskCache(taskId: Int): BusyTask? {
        var taskCache: BusyTask? = null
        allTasksLock.lock()
        try {
            taskCache = mAllTasks[taskId]
        } finally {
            allTasksLock.unlock()
        }
        return taskCache
    }

    private fun putTaskCache(taskId: Int, task: BusyTask) {
        allTasksLock.lock()
        try {
            mAllTasks.put(taskId, task)
        } finally {
            allTasksLock.unlock()
        }
    }

    private fun putMsgTasks(msgCode: Int, taskId: Int) {
        msgTasksLock.lock()
        try {
            // Each code's set is created on its first task.
            val msgTasks = mMsgTasks[msgCode] ?: HashSet<Int>().also {
                mMsgTasks.put(msgCode, it)
            }
            msgTasks.add(taskId)
        } finally {
            msgTasksLock.unlock()
        }
    }

    @Suppress("NAME_SHADOWING")
    private fun getMsgTasks(msgCode: Int): List<Int>? {
        msgTasksLock.lock()
        try {
            val result = mMsgTasks[msgCode]
            // Returns a copy, so callers iterate without the lock while cancellations change the
            // live set.
            return if (result != null) ArrayList(result) else null
        } finally {
            msgTasksLock.unlock()
        }
    }

    private fun removeMsgTasks(msgCode: Int, taskId: Int): Boolean {
        msgTasksLock.lock()
        try {
            val msgTasks = mMsgTasks[msgCode]
            if (msgTasks != null) {
                val result = msgTasks.remove(taskId)
                // Dropping the empty set keeps the ALONE_LIFE null check meaning "no task with
                // this code".
                if (msgTasks.isEmpty()) {
                    mMsgTasks.remove(msgCode)
                }
                return result
            }
            return false
        } finally {
            msgTasksLock.unlock()
        }
    }

    private fun putRunningMsgTasks(msgCode: Int, taskId: Int) {
        runningMsgLock.lock()
        try {
            val runningMsg = mRunningMsgTasks[msgCode] ?: HashSet<Int>().also {
                mRunningMsgTasks.put(msgCode, it)
            }
            runningMsg.add(taskId)
        } finally {
            runningMsgLock.unlock()
        }
    }

    /**
     * Returns the number of running tasks recorded for the code, or 0 when there are none.
     */
    private fun containsRunningMsgTasks(msgCode: Int): Int {
        runningMsgLock.lock()
        try {
            val runningMsgTasks = mRunningMsgTasks[msgCode]
            if (runningMsgTasks != null) {
                return runningMsgTasks.size
            }
            return 0
        } finally {
            runningMsgLock.unlock()
        }
    }


    private fun removeRunningMsgTasks(msgCode: Int, taskId: Int): Boolean {
        runningMsgLock.lock()
        try {
            val runningMsgTasks = mRunningMsgTasks[msgCode]
            if (runningMsgTasks != null) {
                val result = runningMsgTasks.remove(taskId)
                if (runningMsgTasks.isEmpty()) {
                    mRunningMsgTasks.remove(msgCode)
                }
                return result
            }
            return false
        } finally {
            runningMsgLock.unlock()
        }
    }

    private fun putMsgConcurrentWaitTasks(task: BusyTask) {
        msgConcurrentLock.lock()
        try {
            val msgConcurrentWaitTasks = mMsgConcurrentWaitTasks[task.msgCode]
                ?: PriorityBlockingQueue<BusyFutureTask<*>>().also {
                    mMsgConcurrentWaitTasks.put(task.msgCode, it)
                }
            // Only an already wrapped BusyFutureTask can be queued. Anything else throws, and
            // finally still releases the lock.
            val futureTask = task.asyncTask?.run {
                this.runnableFuture
            } ?: task.runnable?.run {
                this as? BusyFutureTask<*>
            }
            futureTask?.run {
                // A future that is already waiting is not added a second time.
                if (msgConcurrentWaitTasks.contains(this).not()) {
                    msgConcurrentWaitTasks.add(this)
                }
            } ?: throw NullPointerException("task.runnable() == null && task.taskRunnable() == null")
        } finally {
            msgConcurrentLock.unlock()
        }
    }

    /**
     * 仅负责移除等待队列中的任务
     */
    private fun removeMsgConcurrentWaitTasks(task: BusyTask): Boolean {
        // Non-GROUP tasks never enter a wait queue, so they return false without taking the lock.
        if (task.msgCodeValid() && task.msgType == BusyTask.MsgType.GROUP) {
            msgConcurrentLock.lock()
            try {
                val msgConcurrentWaitTasks = mMsgConcurrentWaitTasks[task.msgCode]
                if (msgConcurrentWaitTasks != null) {
                    val futureTask = task.asyncTask?.runnableFuture ?: task.runnable as? BusyFutureTask<*>
                    val result = msgConcurrentWaitTasks.remove(futureTask)
                    if (msgConcurrentWaitTasks.isEmpty()) {
                        mMsgConcurrentWaitTasks.remove(task.msgCode)
                    }
                    return result
                }
                return false
            } finally {
                msgConcurrentLock.unlock()
            }
        }
        return false
    }

    private fun pollMsgConcurrentWaitTasks(msgCode: Int): BusyTask? {
        msgConcurrentLock.lock()
        try {
            val msgConcurrentWaitTasks = mMsgConcurrentWaitTasks[msgCode]
            if (msgConcurrentWaitTasks != null) {
                // The head is removed even if its task is no longer cached. In that case null is
                // returned and the future is dropped.
                val result = msgConcurrentWaitTasks.poll()
                if (msgConcurrentWaitTasks.isEmpty()) {
                    mMsgConcurrentWaitTasks.remove(msgCode)
                }
                if (result != null) {
                    return getTaskCache(result.taskId)
                }
                return null
            }
            return null
        } finally {
            msgConcurrentLock.unlock()
        }
    }

    private fun peekMsgConcurrentWaitTasks(msgCode: Int): BusyTask? {
        msgConcurrentLock.lock()
        try {
            val msgConcurrentWaitTasks = mMsgConcurrentWaitTasks[msgCode]
            if (msgConcurrentWaitTasks != null) {
                // Leaves the queue unchanged.
                val result = msgConcurrentWaitTasks.peek()
                if (result != null) {
                    return getTaskCache(result.taskId)
                }
                return null
            }
            return null
        } finally {
            msgConcurrentLock.unlock()
        }
    }

    private fun interceptMsgConcurrentTask(task: BusyTask): BusyTask? {
        if (task.msgCodeValid() && task.msgType == BusyTask.MsgType.GROUP) {
            // The nested peek, put and poll calls take this same ReentrantLock again, which
            // reentrancy allows. Holding it across them makes the check and the admit a single
            // step.
            msgConcurrentLock.lock()
            try {
                var result: BusyTask? = task
                val peekTask = peekMsgConcurrentWaitTasks(task.msgCode)
                // If tasks are already waiting, the new one joins the queue and the head is
                // considered instead. Example: with limit 2, 1 running and X waiting and ranked
                // first, a new Y is queued, X is polled and admitted, and Y waits.
                if (peekTask != null) {
                    putMsgConcurrentWaitTasks(task)
                    val _peekTask = peekMsgConcurrentWaitTasks(task.msgCode)
                    // 队列前端任务小于同类消息最大并发数，则执行前端任务
                    result = _peekTask?.run {
                        // The limit used is the head task's own msgConcurrent, not the caller's.
                        if (containsRunningMsgTasks(msgCode) < msgConcurrent)
                            pollMsgConcurrentWaitTasks(msgCode) else null
                    }
                } else {
                    val runningNum = containsRunningMsgTasks(task.msgCode)
                    // Example with msgConcurrent 2: two are running when a third arrives to an
                    // empty queue; 2 >= 2, so it is parked and null is returned.
                    if (runningNum >= task.msgConcurrent) {
                        putMsgConcurrentWaitTasks(task)
                        result = null
                    }
                }
                // 任务可执行，记录当前消息运行任务加1
                result?.run {
                    // Recorded while the lock is still held, so the next caller's count includes
                    // this task.
                    putRunningMsgTasks(msgCode, taskId)
                }
                return result
            } finally {
                msgConcurrentLock.unlock()
            }
        }
        return task
    }

    private fun releaseMsgConcurrentTask(task: BusyTask) {
        if (task.msgCodeValid()) {
            // Admits at most one waiting task per ended task, matching the single slot just freed.
            val waitTask = pollMsgConcurrentWaitTasks(task.msgCode)
            if (waitTask != null) {
                poolExecute(waitTask)
            }
        }
    }

    /**
     * Tasks that have ended are no longer cached, so updates for them are ignored.
     */
    internal fun updateLifecycle(taskId: Int) {
        val taskCache = getTaskCache(taskId)
        if (taskCache != null) {
            updateLifecycle(taskCache)
        }
    }

    private fun updateLifecycle(task: BusyTask) {
        task.lifecycle?.run {
            when (this.curState) {
                Lifecycle.State.Start -> {
                    when {
                        task.taskStage == 3 -> { // 即时执行阶段
                            immediatelyExecute(task)
                        }
                        task.taskStage == 4 -> { // 执行阶段
                            // A stage 4 task, such as one withdrawn on Pause, is resubmitted
                            // through poolExecute and its concurrency check.
                            poolExecute(task)
                        }
                    }
                }
                Lifecycle.State.Pause -> {
                    synchronized(mLock) {
                        // Only stage 4 (submitted, not yet running) is withdrawn. The task stays
                        // cached at stage 4, so a later Start can resubmit it.
                        if (task.taskStage == 4) {
                            // 取消任务
                            val taskCache = getTaskCache(task.taskId)
                            if (taskCache != null) {
                                val asyncTask = taskCache.asyncTask
                                if (asyncTask != null) {
                                    mBusyExecutor.remove(asyncTask.runnableFuture) // 移除任务线程
                                } else {
                                    val futureTask = taskCache.runnable as? BusyFutureTask<*>
                                    if (futureTask != null) {
                                        mBusyExecutor.remove(futureTask) // 移除任务线程
                                    }
                                }
                                removeMsgConcurrentWaitTasks(task) // 移除任务等待队列
                            }
                        }
                    }
                }
                Lifecycle.State.Destroy -> {
                    // Destroy cancels with interrupt allowed.
                    cancelTask(task.taskId)
                }
                else -> {

                }
            }
        }
    }

    open class BusyThread(group: ThreadGroup?, runnable: Runnable?, name: String?, stackSize: Long) :
        Thread(group, runnable, name, stackSize) {
        /**
         * Set by DefaultThreadFactory to the thread's number within its factory, starting at 1.
         */
        var index = 0

        var type: BusyTask.TaskType? = null
        internal var thCond: BusyQueue.ThreadCondition? = null

        var runAfter: Boolean = false
    }

    class DefaultThreadFactory : ThreadFactory {
        companion object {
            /**
             * Shared by all factories so each gets its own prefix. The first factory uses Busy-1-,
             * naming its threads Busy-1-1, Busy-1-2 and so on.
             */
            private val poolNumber: AtomicInteger = AtomicInteger(1)
        }

        private val group: ThreadGroup
        private val threadNumber: AtomicInteger = AtomicInteger(1)
        private val namePrefix: String

        init {
            // Threads created here join this group, which is non-daemon and capped at
            // Thread.MAX_PRIORITY.
            val threadGroup = ThreadGroup(THREAD_GROUP_NAME) //设置统一的线程组
            threadGroup.isDaemon = false //设置是否守护线程
            threadGroup.maxPriority = Thread.MAX_PRIORITY // 线程最高优先级 10
            this.group = threadGroup

            namePrefix = "$TAG-${poolNumber.getAndIncrement()}-"
        }

        override fun newThread(r: Runnable): BusyThread {
            val threadNumber = threadNumber.getAndIncrement()
            val thread: BusyThread = object : BusyThread(group, r, namePrefix + threadNumber, 0) {
                override fun run() {
                    // Lowers the thread's Android scheduling priority to background when it
                    // starts, separately from the Java priority set below.
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND)
                    super.run()
                }
            }
            thread.index = threadNumber // 记录线程下标，为优先级 1，2线程队列提供序号辅助
            // Forced to a user thread at normal Java priority, whatever it inherited from the
            // creating thread.
            if (thread.isDaemon) { //判断是否为守护线程
                thread.isDaemon = false //设置为用户线程
            }
            if (thread.priority != Thread.NORM_PRIORITY) {
                thread.priority = Thread.NORM_PRIORITY //优先级为普通优先级
            }
            return thread
        }
    }

    /**
     * 判断当前线程是否为Main线程
     *
     * @return true:main线程 , false:非main线程
     */
    fun isMainThread(): Boolean {
        // myLooper is null on threads without a Looper, so those threads report false.
        return Looper.getMainLooper() == Looper.myLooper()
    }

    /**
     * 是否为逻辑线程
     */
    fun isLogicThread(): Boolean {
        // True only for a thread named exactly Busy-Logic; the pool threads and the delay thread
        // built here use other names.
        return "$TAG-Logic" == Thread.currentThread().name
    }

}
