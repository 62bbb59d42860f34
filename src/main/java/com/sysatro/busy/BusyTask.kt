/*
 * Describes one unit of work for the Busy scheduler. A Builder collects the settings: the work (a
 * runnable or an async task), a delay, queue placement, thread type, message-code grouping and a
 * lifecycle. build() fixes those settings into a task and gives it a process-wide id. newBuilder()
 * copies the settings from an existing task but not its work or its id, so a rebuilt task gets a
 * fresh id. After building, only taskStage changes: setTaskStage advances it under the task's
 * lock, registers or unregisters the lifecycle at stages 2 and 7, then reports the new stage to
 * stageListener.
 */
package com.sysatro.busy

import com.sysatro.lifecycle.Lifecycle
import com.sysatro.lifecycle.LifecycleRegistry
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max

class BusyTask private constructor(builder: Builder) {

    val priority: Int
    var runnable: Runnable? = null
        /**
         * Only code in the same module can replace this after the task is built.
         */
        internal set
    val asyncTask: BusyAsync<*, *, *>?
    val callable: Collection<Callable<*>?>?
    val delayMillis: Long
    val queueHead: Boolean
    val queueTail: Boolean
    val tryCatch: Boolean
    val taskType: TaskType
    /**
     * False once any taskType setter ran on the builder, so an explicitly chosen LIGHT can be told
     * apart from the default LIGHT.
     */
    val isDefTaskType: Boolean

    val msgCode: Int
    val msgType: MsgType
    /**
     * Limit on how many tasks sharing msgCode run at once; the builder keeps it at least 1 and
     * defaults it to Int.MAX_VALUE.
     */
    val msgConcurrent: Int

    val lifecycle: Lifecycle?
    val name: String?
    val stageListener: ((Int) -> Unit)?

    var taskId: Int = 0
        private set

    /**
     * Starts at 1 and only increases through setTaskStage; the getter takes the same lock that the
     * update holds.
     */
    var taskStage: Int = 1
        @Synchronized get
        private set

    init {
        priority = builder.priority
        runnable = builder.runnable
        asyncTask = builder.asyncTask
        callable = builder.callable
        delayMillis = builder.delayMillis
        queueHead = builder.queueHead
        queueTail = builder.queueTail
        tryCatch = builder.tryCatch
        taskType = builder.taskType
        isDefTaskType = builder.isDefTaskType
        msgCode = builder.msgCode
        msgType = builder.msgType
        msgConcurrent = builder.msgConcurrent
        lifecycle = builder.lifecycle
        taskId = builder.taskId
        name = builder.name
        stageListener = builder.stageListener
        // 0 means no id was given, so one is drawn from the shared counter; the repeated check
        // draws again if the counter wrapped round to 0, keeping 0 free as the unset marker.
        if (taskId == 0) taskId = TASK_ID.incrementAndGet()
        if (taskId == 0) taskId = TASK_ID.incrementAndGet()
    }

    /**
     * Returns true only if this call moved the stage forward and no other thread moved it further
     * before the listener ran; e.g. at stage 3, setTaskStage(3) or setTaskStage(2) returns false
     * and does nothing.
     */
    internal fun setTaskStage(taskStage: Int): Boolean {
        // Stages only move forward
        synchronized(this) {
            if (taskStage <= this.taskStage) return false
            this.taskStage = taskStage
        }
        lifecycle?.run {
            when (taskStage) {
                2 -> {
                    // Chains onto any existing stateChanged handler, so the scheduler is told
                    // about this task's lifecycle change first and the earlier handler still runs
                    // afterwards.
                    val oldStateChanged = stateChanged
                    stateChanged = { event, oldState, newState ->
                        Busy.updateLifecycle(this@BusyTask.taskId)
                        oldStateChanged?.invoke(event, oldState, newState)
                    }
                    LifecycleRegistry.register(this)
                }
                // Stage 7 detaches the lifecycle that stage 2 registered.
                7 -> LifecycleRegistry.unRegister(this)
                else -> {}
            }
        }
        // Re-read after the lock is released: if another thread advanced the stage meanwhile, the
        // listener is skipped and false is returned, so only the latest stage gets reported.
        return if (taskStage == this.taskStage) {
            // 状态未被外部修改
            stageListener?.invoke(taskStage)
            true
        } else false
    }

    /**
     * 0 stands for no message code; the builder's msgCode() rejects 0 and produceMsgCode skips it.
     */
    fun msgCodeValid(): Boolean = msgCode != 0

    /**
     * Delivery Type.
     */
    enum class MsgType {
        GROUP,
        ALONE_EXECUTE,
        ALONE_QUEUE,
        ALONE_QUEUE_NEW,
        ALONE_LIFE,
    }

    /**
     * Task type.
     */
    enum class TaskType {
        LIGHT,
        MEDIUM,
        HEAVY,
        LOGIC,

        /**
         * Main thread.
         */
        MAIN,
    }

    /**
     * Same as Builder(this): settings carry over, but the work and taskId do not, so build()
     * assigns a new id.
     */
    fun newBuilder(): Builder = Builder(this)

    class Builder() {
        var priority: Int = 0
            private set
        var asyncTask: BusyAsync<*, *, *>? = null
            private set
        var runnable: Runnable? = null
            private set
        var callable: Collection<Callable<*>?>? = null
            private set
        var delayMillis: Long = 0L
            private set

        /////////////////////////////////////////////////////

        var taskId: Int = 0
            private set
        var queueHead: Boolean = false
            private set
        var queueTail: Boolean = false
            private set
        var tryCatch: Boolean = false
            private set

        var taskType = TaskType.LIGHT
            private set
        var isDefTaskType: Boolean = true
            private set

        /////////////////////////////////////////////////////

        var msgCode: Int = 0
            private set
        var msgType = MsgType.GROUP
            private set
        var msgConcurrent = Int.MAX_VALUE
            private set
        var lifecycle: Lifecycle? = null
            private set

        /////////////////////////////////////////////////////

        var name: String? = null
            private set
        var stageListener: ((Int) -> Unit)? = null
            private set

        // Leaves runnable, asyncTask, callable and taskId unset; the lifecycle comes from
        // lifecycle.copy() rather than being the task's own object.
        constructor(task: BusyTask) : this() {
            priority = task.priority
            delayMillis = task.delayMillis
            queueHead = task.queueHead
            queueTail = task.queueTail
            tryCatch = task.tryCatch
            taskType = task.taskType
            isDefTaskType = task.isDefTaskType
            msgCode = task.msgCode
            msgType = task.msgType
            msgConcurrent = task.msgConcurrent
            name = task.name
            stageListener = task.stageListener
            task.lifecycle?.let { lifecycle = it.copy() }
        }

        /**
         * Defer this task.
         *
         * @param time delay in the given unit, must not be negative.
         * @param timeUnit time unit.
         * @return this Builder
         */
        fun delayed(time: Long, timeUnit: TimeUnit): Builder {
            if (time < 0) throw IllegalArgumentException("time < 0: $time")
            // A zero time keeps any earlier delay; e.g. delayed(2, TimeUnit.SECONDS) stores 2000.
            if (time > 0) delayMillis = timeUnit.toMillis(time)

            return this
        }

        /**
         * Add this task to process queue head first.
         * @see [head]
         * @param queueHead if this task add to queue head.
         * @return this Builder
         */
        fun head(queueHead: Boolean): Builder {
            this.queueHead = queueHead
            return this
        }

        /**
         * Add this task to process queue head first.
         * @return this Builder
         */
        fun head(): Builder {
            return head(true)
        }

        // The kinds of work exclude each other: setting one clears the others, so the last call
        // wins.
        fun runnable(runnable: Runnable): Builder {
            this.runnable = runnable
            asyncTask = null
            callable = null
            return this
        }

        fun runnable(r: () -> Unit): Builder {
            return runnable(Runnable { r() })
        }

        /**
         * Sets an async task, replacing any runnable or callable.
         * @param asyncTask BusyAsync
         * @return this Builder
         */
        fun asyncTask(asyncTask: BusyAsync<*, *, *>): Builder {
            this.asyncTask = asyncTask
            runnable = null
            callable = null
            return this
        }

        /**
         * Main thread task.
         * @see [taskType]
         * @return this Builder
         */
        fun typeMain(): Builder {
            return taskType(TaskType.MAIN)
        }

        /**
         * Light task.
         * @see [taskType]
         * @return this Builder
         */
        fun typeLight(): Builder {
            return taskType(TaskType.LIGHT)
        }

        /**
         * Medium task.
         * @see [taskType]
         * @return this Builder
         */
        fun typeMiddle(): Builder {
            return taskType(TaskType.MEDIUM)
        }

        /**
         * Sets the task type and marks it as explicitly chosen (isDefTaskType = false).
         * @param taskType Task type.
         * @return this Builder
         */
        fun taskType(taskType: TaskType): Builder {
            // Marks the type as chosen even when it equals the LIGHT default; typeMain, typeLight
            // and typeMiddle all pass through here.
            isDefTaskType = false
            this.taskType = taskType
            return this
        }

        /**
         * @param msgCode The msgCode that handled this task, must not be 0.
         * @return this Builder
         */
        fun msgCode(msgCode: Int): Builder {
            // 0 is refused because msgCodeValid treats it as having no code.
            this.msgCode = msgCode
            if (msgCode == 0) {
                throw IllegalArgumentException("msgCode can't be set to 0")
            }
            return this
        }

        /**
         * @see [MsgType]
         * @param msgType The type of this msgCode.
         * @return this Builder
         */
        fun msgType(msgType: MsgType): Builder {
            // ALONE_EXECUTE is never stored; it becomes GROUP with msgConcurrent 1, a group
            // limited to one running task.
            when (msgType) {
                MsgType.ALONE_EXECUTE -> msgConcurrent(1)
                else -> this.msgType = msgType
            }
            return this
        }

        /**
         * For [MsgType.GROUP]
         * @param i max concurrent
         * @return this Builder
         */
        fun msgConcurrent(i: Int): Builder {
            // Any concurrency limit implies GROUP and overrides an earlier msgType; values below 1
            // are raised to 1, so msgConcurrent(0) and msgConcurrent(-5) both give 1.
            msgType = MsgType.GROUP
            msgConcurrent = max(1, i)
            return this
        }

        // Leaving 0 here lets the constructor draw the id when the task is built.
        fun taskId(taskId: Int): Builder {
            this.taskId = taskId
            return this
        }

        fun lifecycle(lifecycle: Lifecycle?): Builder {
            this.lifecycle = lifecycle
            return this
        }

        fun stageListener(stageListener: ((Int) -> Unit)?): Builder {
            this.stageListener = stageListener
            return this
        }

        fun build(): BusyTask {
            return BusyTask(this)
        }
    }

    companion object {
        /**
         * Shared by every task in the process; the atomic increment gives concurrent builds
         * distinct ids until the counter wraps.
         */
        private val TASK_ID = AtomicInteger(0)
        private val MSG_CODE = AtomicInteger(0)

        /**
         * Draws from its own counter, separate from task ids; after passing Int.MAX_VALUE the
         * codes go negative, and 0 is skipped.
         */
        fun produceMsgCode(): Int {
            var newCode = MSG_CODE.incrementAndGet()
            if (newCode == 0) newCode = MSG_CODE.incrementAndGet()
            return newCode
        }
    }
}
