package com.sysatro.call

import com.sysatro.busy.BusyTask
import kotlin.reflect.KClass

/**
 * Call-first forms of the CallKt extensions, for callers that pass the call as an argument.
 */
fun <T :Call> asyncThread(c :T) :T = c.asyncThread()

fun <T :Call> mainThread(c :T) :T = c.mainThread()

fun <T :Call> post(c :T) :T = c.post()

/**
 * block receives a BusyTask.Builder and returns one; the call passes it straight to the extension.
 */
fun <T :Call> doBuilder(c :T, block :(BusyTask.Builder) -> BusyTask.Builder) :T = c.doBuilder(block)

/**
 * Runs block when this is true.
 */
fun Boolean.if1(block :() -> Unit) {
	if (this) block()
}

/**
 * The first element when it is an instance of cls, else null.
 */
@Suppress("UNCHECKED_CAST")
fun <R :Any> Array<out Any?>.if1(cls :KClass<R>) :R? = firstOrNull()?.takeIf { cls.isInstance(it) } as R?
