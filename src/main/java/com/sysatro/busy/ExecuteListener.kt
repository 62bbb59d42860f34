package com.sysatro.busy

/**
 * Start and end callbacks receive the id of the task being executed.
 */
interface ExecuteListener {

    /**
     * 开始执行任务时调用.
     *
     * @param taskId 当前任务的 id.
     */
    fun executeTaskStart(taskId: Int): Boolean

    /**
     * 结束执行任务时调用.
     *
     * @param taskId 当前任务的 id.
     */
    fun executeTaskEnd(taskId: Int)

}
