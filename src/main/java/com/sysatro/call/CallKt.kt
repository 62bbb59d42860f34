/*
 * Chainable extensions that set how a Call is dispatched, each returning the same Call. Thread
 * choices go onto its shared builder. doBuilder lets the block replace the builder, starting from
 * a fresh one when none exists, and post forces queuing.
 */
@file:JvmName("CallKt")

package com.sysatro.call

import com.sysatro.busy.BusyTask
import com.sysatro.lifecycle.Lifecycle

fun <T :Call> T.asyncThread() :T {
	return this.apply {
		builder().taskType(BusyTask.TaskType.LIGHT)
	}
}

fun <T :Call> T.mainThread() :T {
	return this.apply {
		builder().taskType(BusyTask.TaskType.MAIN)
	}
}

fun <T :Call> T.doBuilder(block :(BusyTask.Builder) -> BusyTask.Builder) :T {
	return this.apply {
		taskBuilder = taskBuilder?.run {
			block(this)
		} ?: run {
			block(BusyTask.Builder())
		}
	}
}

fun <T :Call> T.lifecycle(lifecycle :Lifecycle) :T {
	return this.doBuilder {
		it.lifecycle(lifecycle)
	}
}

fun <T :Call> T.post() :T {
	postTask = true
	return this
}
