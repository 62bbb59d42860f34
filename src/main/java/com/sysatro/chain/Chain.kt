/*
 * Builds linked pipelines of steps, each taking the previous step's value through a shared
 * FlowData and returning the next one. param starts a run: callNext either schedules a node's task
 * on Busy or returns the node, and callback then loops doTask node by node on the current thread
 * until one returns null. Successors come from loadNext, which places nodes gathered by add/addAll
 * ahead of the plain next link. A thrown error jumps to the nearest CatchChain, an interrupt jumps
 * to the nearest InterruptChain, and catch nodes are passed over on the normal path.
 */
package com.sysatro.chain

import com.sysatro.busy.Busy
import com.sysatro.busy.BusyTask
import com.sysatro.call.Call
import com.sysatro.call.asyncThread
import com.sysatro.call.doBuilder
import com.sysatro.call.mainThread
import com.sysatro.call.post
import com.sysatro.lifecycle.Lifecycle
import java.util.concurrent.atomic.AtomicInteger

/**
 * block receives the Flow and the previous node's value, and its return becomes the next node's
 * input.
 */
open class Chain<T, R>(val block: (flow: Flow<R>, T) -> R) : Call() {

    constructor(block: (flow: Flow<R>) -> R) : this({ task: Flow<R>, _: T ->
        block(task)
    })

    // 使用 CAS 自旋 生成 id
    val id: Int = produceKey()

    /**
     * Direct successor set by next(); loadNext treats it as the tail that injected children link
     * to.
     */
    internal var next: Chain<*, *>? = null

    /**
     * Nodes collected by add/addAll; loadNext links them in order ahead of next, so the first
     * child runs right after this node.
     */
    private var inject: ArrayList<Chain<*, *>>? = null

    @JvmOverloads
    fun param(value: T?, block: ((data: FlowData) -> Unit)? = null): FlowData {
        val ch = FlowData()
        ch.value = value
        block?.invoke(ch)
        val node = callNext(ch, this)
        node?.callback(ch)
        return ch
    }

    private var close = false

    fun closed() = close

    /**
     * Walks forward past every node that is not an InterruptChain; if one is found, its
     * interruptValue replaces data.value and it goes through callNext, otherwise the end was
     * reached and the run finishes.
     */
    protected fun callInterruptChain(data: FlowData): Chain<*, *>? {
        var p = next
        while (p != null && p !is InterruptChain<*, *>) {
            p = Companion.loadNext(p, data)
        }
        return if (p is InterruptChain<*, *>) {
            data.value = p.interruptValue
            callNext(data, p)
        } else {
            if (p == null) {
                data.finish()
            }
            return null
        }
    }

    /**
     * Same forward search for the nearest CatchChain; taskLock is cleared so callNext does not
     * short-circuit on a lock left by the failed step, and with no catch node doTask rethrows.
     */
    protected fun findCatchErrorNode(data: FlowData): Chain<*, *>? {
        var p = next
        while (p != null && p !is CatchChain<*>) {
            p = Companion.loadNext(p, data)
        }
        data.taskLock = false
        if (p == null) {
            data.finish()
        }
        return p
    }

    override fun callback(vararg obj: Any?) {
        // A closed chain ignores callbacks; obj[0] must be the FlowData.
        val a = if (closed()) null else obj
        if (a != null) {
            val data = a[0] as FlowData

            var p: Chain<*, *>? = this

            while (p != null) {
                // Captured before the step so Flow.toInject inside it files nodes under this
                // node's successor id, or null when there is none.
                val nodeId = p.next?.id
                data.injectIdProxy = {
                    nodeId
                }
                // doTask returns the next node to run inline, or null when the node was scheduled,
                // canceled or the run ended.
                p = p.doTask(data)
            }
        }
    }

    protected open fun transformFlow(data: FlowData): Flow<R> = Flow(data)

    protected open fun doTask(data: FlowData): Chain<*, *>? {
        val flow = transformFlow(data)
        try {
            // T is erased, so this cast is unchecked and a wrong input type only fails where block
            // uses it, still inside this try.
            data.value = block(flow, data.value as T)
        } catch (e: Throwable) {
            // The throwable becomes the value, which CatchChain's constructor casts back to
            // Throwable.
            data.value = e
            val catch = findCatchErrorNode(data)
            if (catch != null) {
                return callNext(data, catch)
            } else {
                throw e
            }
        }
        if (data.isCanceled) {
            return null
        }
        return findNext(flow)
    }

    protected open fun findNext(flow: Flow<R>): Chain<*, *>? {
        // An interrupt set during the step takes precedence over normal successor lookup.
        if (flow.data.isInterrupted) {
            return callInterruptChain(flow.data)
        }
        var p: Chain<*, *>? = Companion.loadNext(this, flow.data)
        if (flow.isCanceled()) {
            return null
        }
        if (closed()) {
            flow.cancel()
            return null
        }
        // Catch nodes are reached only through findCatchErrorNode.
        while (p is CatchChain) {
            p = Companion.loadNext(p, flow.data)
        }
        return callNext(flow.data, p)
    }

    /**
     * Returns the node for the caller to run inline when the run is task-locked or the node yields
     * no task; otherwise it schedules the task on Busy and returns null. A null node means the
     * chain ended, so the run finishes.
     */
    internal fun callNext(data: FlowData, p: Chain<*, *>?): Chain<*, *>? {
        if (p != null) {
            if (data.taskLock) {
                return p
            }
            var taskId = 0
            // The per-run settings below go on a builder obtained from build().newBuilder(), not
            // on taskBuilder itself.
            val builder = p.taskBuilder?.build()?.newBuilder()?.also { builder ->
                if (builder.lifecycle != null) {
                    data.lifecycle = builder.lifecycle!!.copy()
                } else {
                    builder.lifecycle(data.lifecycle?.copy())
                }
                // A default task type inherits the current task's type or, without one, the
                // calling thread's type.
                if (builder.isDefTaskType) {
                    builder.taskType(data.busyTask?.taskType ?: getCurTaskType())
                }
                val stageListener = builder.stageListener
                // The wrapper removes the task id from FlowData on stages 6 and 7 (stage 6 also
                // cancels the run), then forwards every stage to any listener already set.
                builder.stageListener {
                    when (it) {
                        6 -> {
                            data.removeTaskId(taskId)
                            data.cancel()
                        }
                        7 -> {
                            data.removeTaskId(taskId)
                        }
                    }
                    stageListener?.invoke(it)
                }
            }
            val task = p.callTask(builder, data)

            if (task != null) {
                taskId = Busy.execute(task)
                data.addTaskId(taskId)
            } else {
                return p
            }
            return null
        } else {
            data.finish()
            return null
        }
    }

    /**
     * Any thread that is neither main nor logic counts as LIGHT.
     */
    private fun getCurTaskType(): BusyTask.TaskType = when {
        Busy.isMainThread() -> BusyTask.TaskType.MAIN
        Busy.isLogicThread() -> BusyTask.TaskType.LOGIC
        else -> BusyTask.TaskType.LIGHT
    }

    /**
     * Returns this node, not n, so successive calls don't advance along the chain.
     */
    fun <N> next(n: Chain<in R, N>): Chain<T, R> {
        next = n
        return this
    }

    /**
     * The last injected node, or this node when none are injected.
     */
    internal val lastChain @JvmSynthetic get() = inject?.takeIf { it.isNotEmpty() }?.get(inject!!.lastIndex) ?: this

    @JvmSynthetic
    internal fun add(c: Chain<*, *>): Chain<T, R> {
        if (inject == null) {
            inject = arrayListOf()
        }
        inject!!.add(c)
        return this

    }

    @JvmSynthetic
    internal fun addAll(l: List<Chain<*, *>>): Chain<T, R> {
        if (inject == null) {
            inject = arrayListOf()
        }
        inject!!.addAll(l)
        return this

    }

    /**
     * For an IMapBase receiver its state is copied and its injected steps carried over; otherwise
     * the receiver becomes the first step. c is appended last.
     */
    fun <N> map(c: Chain<in R, N>): Chain<T, N> {
        val mapChain = MapChain<T, N>()
        if (this is IMapBase) {
            this.copyTo(mapChain)
            mapChain.addAll(inject!!)
        } else {
            mapChain.add(this)
        }
        mapChain.add(c)
        return mapChain
    }

    /**
     * Adapts a plain function into a step that ignores its flow.
     */
    fun <N> map(block: (v: R) -> N): Chain<T, N> {
        return map(Chain { _: Flow<N>, v: R ->
            return@Chain block(v)
        })
    }

    fun <N> mapFlow(block: (flow: Flow<N>, v: R) -> N): Chain<T, N> {
        return map(Chain(block))
    }

    fun <N> skip(c: SkipChain<in R, N>): SkipNode<T, N, N> {
        val node = SkipNode<T, N, N>(map(c))
        node.addSkip(c)
        return node
    }

    fun <N> skipFlow(block: (flow: SkipChain.SkipFlow<N>, v: R) -> N): SkipNode<T, N, N> {
        return skip(SkipChain(block))
    }

    /**
     * Appends a catch node that runs block on an error and then cancels the run.
     */
    fun catchBreak(block: (task: Flow<R>, e: Throwable) -> Unit): Chain<T, R> {
        return map(CatchChain.createBreak(block))
    }

    /**
     * These modifiers configure lastChain but return the receiver, so the setting applies to the
     * most recently mapped step.
     */
    open fun onAsync(): Chain<T, R> {
        asyncThread(lastChain)
        return this
    }

    open fun onMain(): Chain<T, R> {
        mainThread(lastChain)
        return this
    }

    open fun onBuilder(block: (builder: BusyTask.Builder) -> BusyTask.Builder): Chain<T, R> {
        doBuilder(lastChain, block)
        return this
    }

    open fun onLifecycle(lifecycle: Lifecycle): Chain<T, R> {
        return onBuilder {
            it.lifecycle(lifecycle)
        }
    }

    open fun onPost(): Chain<T, R> {
        post(lastChain)
        return this
    }

    companion object {

        /**
         * Shared by all chains; incrementAndGet keeps ids unique across threads, the first being
         * 1.
         */
        private val ID = AtomicInteger(0)

        fun produceKey(): Int {
            return ID.incrementAndGet()
        }

        fun <T, R> create(block: (flow: Flow<R>, T) -> R): Chain<T, R> {
            return Chain(block)
        }

        fun <R> create(block: (flow: Flow<R>) -> R): Chain<Any, R> {
            return Chain(block)
        }

        /**
         * With injected children, each call relinks them into a list ending at p.next (children
         * [a, b] give a→b→next) and returns the first; the chosen node then passes through
         * data.linkDynamicInject.
         */
        internal fun loadNext(p: Chain<*, *>, data: FlowData): Chain<*, *>? {
            val last = p.next

            val proxyNext = p.inject?.takeIf { it.size > 0 }?.let { children ->
                // 先被代理的下一节点
                var prev = last
                // 把已注入的子节点与下一节点相连
                children.asReversed().forEach {
                    it.next = prev
                    prev = it
                }
                // 子节点第一个
                children[0]
            }

            return data.linkDynamicInject(proxyNext ?: last)
        }

    }

}
