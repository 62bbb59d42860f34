package com.sysatro.chain

import com.sysatro.busy.BusyTask
import com.sysatro.lifecycle.Lifecycle

class SkipChain<T, R> internal constructor(block: (SkipFlow<R>, T) -> R) : Chain<T, R>({ flow: Flow<R>, t: T -> block(flow as SkipFlow<R>, t) }) {

    companion object

    internal var skipChain: Chain<*, R>? = null

    override fun transformFlow(data: FlowData): SkipFlow<R> {
        return SkipFlow<R>(data).also {
            // Skipping is allowed only once a drop target has been set.
            it.skipEnable = skipChain != null
        }
    }

    /**
     * A skip jumps past every chain up to skipChain and continues at its next; interruption,
     * cancel and a closed chain are checked first, in that order.
     */
    override fun findNext(flow: Flow<R>): Chain<*, *>? {
        (flow as? SkipFlow)?.let {
            if (it.needSkip) {
                if (flow.data.isInterrupted) {
                    return callInterruptChain(flow.data)
                }
                if (flow.isCanceled()) {
                    return null
                }
                if (closed()) {
                    flow.cancel()
                    return null
                }
                var chain = skipChain?.next
                // Catch chains right after the skip target are stepped over, since no error is
                // being carried.
                while (chain is CatchChain<*>) {
                    chain = loadNext(chain, flow.data)
                }
                return callNext(flow.data, chain)
            }
        }
        return super.findNext(flow)
    }

    override fun onAsync(): SkipChain<T, R> {
        return super.onAsync() as SkipChain<T, R>
    }

    override fun onMain(): SkipChain<T, R> {
        return super.onMain() as SkipChain<T, R>
    }

    override fun onBuilder(block: (BusyTask.Builder) -> BusyTask.Builder): SkipChain<T, R> {
        return super.onBuilder(block) as SkipChain<T, R>
    }

    override fun onLifecycle(lifecycle: Lifecycle): SkipChain<T, R> {
        return super.onLifecycle(lifecycle) as SkipChain<T, R>
    }

    override fun onPost(): SkipChain<T, R> {
        return super.onPost() as SkipChain<T, R>
    }

    class SkipFlow<R> internal constructor(data: FlowData) : Flow<R>(data) {

        internal var skipEnable = false
        internal var needSkip = false
            private set

        /**
         * Returns false and changes nothing when no target exists, so the caller must check the
         * result.
         */
        fun skip(): Boolean {
            if (skipEnable) {
                needSkip = true
            }
            return needSkip
        }

    }

}
