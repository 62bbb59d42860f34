package com.sysatro.chain

/**
 * The block is never run: doTask skips it and only routes to the next chain.
 */
class MapChain<T, R> : Chain<T, R>({ _, _ -> null!! }), IMapBase {

    override fun doTask(data: FlowData): Chain<*, *>? {
        return findNext(transformFlow(data))
    }

    override fun copyTo(c: Chain<*, *>) {
        // Built then re-opened, so the target gets its own builder rather than sharing this one.
        c.taskBuilder = taskBuilder?.build()?.newBuilder()
        c.postTask = postTask
    }

}
