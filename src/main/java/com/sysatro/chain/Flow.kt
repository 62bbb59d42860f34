/*
 * Gives a step a handle on the run's shared FlowData for cancelling, keyed storage, task locking
 * and registering nodes to inject at run time. Every method delegates to that FlowData, so all
 * Flows wrapping it see the same state.
 */
package com.sysatro.chain

/**
 * 通道
 */
open class Flow<R>(val data: FlowData) {

    /**
     * 取消
     */
    fun cancel() {
        data.cancel()
    }

    /**
     * 是否已经取消
     */
    fun isCanceled() = data.isCanceled

    /**
     * 存储数据，可使用 任意整形值 作为键
     */
    fun <V> put(type: Int, value: V) {
        data.put(type, value)
    }

    /**
     * 锁住任务
     */
    fun lockTask() {
        // While locked, callNext hands following nodes back to run inline instead of scheduling
        // them.
        data.taskLock = true
    }

    /**
     * 解锁任务
     */
    fun unLockTask() {
        data.taskLock = false
    }

    /**
     * 是否已经锁住任务
     */
    fun isLockTask() = data.taskLock

    /**
     * 获取存储数据
     */
    fun <V> get(type: Int): V = data.get<V>(type) as V

    /**
     * 移除存储数据
     */
    fun remove(type: Int): Any? = data.remove(type)

    /**
     * 注入 子节点
     */
    fun inject(i: Chain<*, R>): Flow<R> {
        toInject(i)
        return this
    }

    /**
     * 注入 子节点
     */
    fun toInject(i: Chain<*, R>): Chain<R, R> {
        data.run {
            // When injectIdProxy is null nothing is registered, but i is still returned.
            injectIdProxy?.let { proxy ->
                // 没有下一节点时使用空节点 id
                val id = proxy() ?: emptyNextId
                (dynamic[id] ?: arrayListOf<Chain<*, *>>().also {
                    dynamic.put(id, it)
                }).add(i)
            }
        }
        // The cast is unchecked; the returned node is i itself.
        return i as Chain<R, R>
    }

}
