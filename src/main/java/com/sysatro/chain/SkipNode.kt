package com.sysatro.chain

class SkipNode<T, R, S> constructor(root: Chain<in T, R>) {

    private val root = root as Chain<T, R>
    private val skips = arrayListOf<SkipChain<*, S>>()

    internal fun addSkip(skip: SkipChain<*, S>) {
        skips.add(skip)
    }

    /**
     * Every collected skip is pointed at c, so a skip at any step lands just after c.
     */
    fun drop(c: Chain<in R, S>): Chain<T, S> {
        skips.forEach {
            it.skipChain = c
        }
        return root.map(c)
    }

    fun drop(block: (R) -> S): Chain<T, S> {
        return drop(Chain { _, value -> block(value) })
    }

    fun <N> map(c: Chain<in R, N>): SkipNode<T, N, S> {
        return SkipNode<T, N, S>(root.map(c)).also {
            // The new node keeps the earlier skips so one later drop covers them all.
            it.skips.addAll(skips)
        }
    }

    fun <N> map(block: (R) -> N): SkipNode<T, N, S> {
        return map(Chain { _, value -> block(value) })
    }

    fun <N> mapFlow(block: (Flow<N>, R) -> N): SkipNode<T, N, S> {
        return map(Chain(block))
    }

}
