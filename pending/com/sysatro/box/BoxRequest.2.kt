package com.sysatro.box

import com.sysatro.busy.BusyTask
import com.sysatro.lifecycle.Lifecycle

/**
 * Moves this request to the head of the busy queue instead of the tail; returns the same builder
 * so calls can chain.
 */
fun <T : BoxRequest.Builder> T.queueHead(): T = apply { busyBuilder.head() }

fun <T : BoxRequest.Builder> T.lifecycle(lifecycle: Lifecycle): T {
    return apply { busyBuilder.lifecycle(lifecycle) }
}

fun <T : BoxRequest.Builder> T.taskType(taskType: BusyTask.TaskType): T {
    return apply { busyBuilder.taskType(taskType) }
}
