/*
 * A chain step that remembers the last value it handled, drops repeats while filtration is on, and
 * tracks its FlowData objects so they can be cancelled. Observable sets observableSticky, reads
 * sticky and lastData for replays, and calls addFlow and clearFlow around each notification.
 */
package com.sysatro.observer

import com.sysatro.chain.Chain
import com.sysatro.chain.Flow
import com.sysatro.chain.FlowData
import com.sysatro.lifecycle.Lifecycle
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 功能：观察者
 *
 */
open class Observer<T, R>(block: (Flow<R>, T) -> R) : Chain<T, R>(block) {
    var filtration = true
    var sticky = true
    internal var observableSticky = true

    var lastData: CacheData<T>? = null
        private set

    var observerLifecycle: Lifecycle? = null

    private val flows = ArrayList<FlowData>()

    /**
     * 清除[flows]对[FlowData]的引用
     */
    fun clearFlow(flow: FlowData? = null) {
        // With no argument, the flows are copied and cleared under the lock and cancelled after it
        // is released.
        if (flow != null) {
            synchronized(flows) {
                flows.remove(flow)
            }
            flow.cancel()
        } else {
            val fs = ArrayList<FlowData>(flows.size)
            synchronized(flows) {
                fs.addAll(flows)
                flows.clear()
            }
            fs.forEach {
                it.cancel()
            }
        }
    }

    /**
     * 维护对[FlowData]的引用
     */
    fun addFlow(flow: FlowData) {
        synchronized(flows) {
            flows.add(flow)
        }
    }

    /**
     * 获取[Chain]的参数的泛型，可以用于反序列化
     */
    fun type(): Type? {
        val genericInterfaces = block.javaClass.genericInterfaces
        if (genericInterfaces.isNullOrEmpty()) {
            return null//未指定具体类型
        }
        return getType(genericInterfaces)
    }

    /**
     * 利用疑似递归的方法获取[block]实现泛型接口传递的参数类型
     */
    private fun getType(genericInterfaces: Array<Type>?): Type? {
        if (genericInterfaces.isNullOrEmpty()) {
            return null
        }
        // For Function2<Flow<X>, String, X>, the first pass recurses into its arguments, where
        // Flow comes first with more entries after it, so String is returned.
        val type = genericInterfaces[0] as? ParameterizedType ?: return null
        if (type.rawType == Flow::class.java
            && genericInterfaces.count() > 1
        ) {
            return genericInterfaces[1]
        }
        return getType(type.actualTypeArguments)
    }

    /**
     * 重写[doTask]方法，实现如果filtration为true时，过滤掉重复的数据源。并且如果filtration为false，且
     * [sticky]或该被观察者的[Observable.sticky]属性为false时，将[lastData]重置为null
     */
    override fun doTask(flow: FlowData): Chain<*, *>? {
        if (filtration) {
            val lastData = lastData
            // This uses CacheData's data-class equals, so pushing 3 twice cancels the second flow.
            if (lastData != null && lastData == CacheData(flow.value)) {
                flow.cancel()
                return null
            }
        }

        // A null lastData here means a later sticky replay is not compared against this value.
        if (!filtration && (!sticky || !observableSticky)) {
            lastData = null
        } else {
            lastData = CacheData(flow.value as T)
        }

        return super.doTask(flow)
    }

}
