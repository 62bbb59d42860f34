package com.sysatro.chain

import com.sysatro.busy.BusyTask
import com.sysatro.lifecycle.Lifecycle

class InterruptChain<T, R> protected constructor() : Chain<T, R>({ _: Flow<R>, t: T -> t as R }) {

    companion object

    internal var interruptValue: T? = null
        private set

    override fun transformFlow(data: FlowData): InterruptFlow<R> {
        return InterruptFlow(data)
    }

    /**
     * An interrupted flow that still has interrupt set ends the whole run here and returns no next
     * chain; otherwise normal routing applies.
     */
    override fun findNext(flow: Flow<R>): Chain<*, *>? {
        if (flow.data.isInterrupted) {
            if (flow is InterruptFlow && flow.interrupt) {
                flow.data.finish()
                return null
            }
        }
        return super.findNext(flow)
    }

    /**
     * Overrides only narrow the return type so calls stay chainable as InterruptChain.
     */
    override fun onAsync(): InterruptChain<T, R> {
        return super.onAsync() as InterruptChain<T, R>
    }

    override fun onMain(): InterruptChain<T, R> {
        return super.onMain() as InterruptChain<T, R>
    }

    override fun onBuilder(block: (BusyTask.Builder) -> BusyTask.Builder): InterruptChain<T, R> {
        return super.onBuilder(block) as InterruptChain<T, R>
    }

    override fun onLifecycle(lifecycle: Lifecycle): InterruptChain<T, R> {
        return super.onLifecycle(lifecycle) as InterruptChain<T, R>
    }

    override fun onPost(): InterruptChain<T, R> {
        return super.onPost() as InterruptChain<T, R>
    }

    class InterruptFlow<R> internal constructor(data: FlowData) : Flow<R>(data) {
        internal var interrupt: Boolean = true
            private set
    }

}
