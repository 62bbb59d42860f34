/*
 * Keeps a Vector of observers and the last value pushed to them, and passes each value to one
 * observer through notifyItem. addObserver may wrap a non-default-thread observer's lifecycle so
 * that a Destroy state removes the observer, and it may replay lastData when sticky.
 * notifyObservers caches the value before sending it to every observer. removeObserver cancels the
 * observer's flows and unregisters its lifecycle.
 */
package com.sysatro.observer

import com.sysatro.busy.BusyTask
import com.sysatro.call.doBuilder
import com.sysatro.chain.FlowData
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.lifecycle.LifecycleRegistry
import java.util.Vector

/**
 * 功能：被观察者
 *
 */
open class Observable<T> {
    protected val obs = Vector<Observer<T, *>>()

    var lastData: CacheData<T>? = null
        private set

    /**
     * 配置是否粘性，如果该参数为true，那么当设置一个新的[Observer]时，立马返回最后一个数据源，否则不管是否
     * 已经提供过数据源，只有当[notifyObservers]时才调用[Observer]，默认为true
     */
    var sticky = true
    /**
     * Set once in checkInitData, so initData is read at most once per instance.
     */
    private var hasInitData = false

    /**
     * 精确控制当前[Observable]的[lastData]初始值
     */
    private fun checkInitData() {
        if (!hasInitData) {
            // The second check inside the lock stops two racing first calls from both running
            // initData.
            synchronized(this) {
                if (!hasInitData) {
                    hasInitData = true
                    lastData = initData()
                }
            }
        }
    }

    /**
     * 精细控制初始化时的数据源
     */
    open fun initData(): CacheData<T>? {
        return null
    }

    /**
     * 添加一个[Observer]，如果[Observer.sticky]为true，则该[Observer]只在与上一次未提供数据源的[Observer]
     * 状态不同的情况下才向后传递数据，否则只在调用[notifyObservers]时向后传递数据
     */
    @JvmOverloads
    open fun addObserver(observer: Observer<T, *>, f: ((FlowData) -> Unit)? = null) {
        checkInitData()
        if (!obs.contains(observer)) {
            var lifecycleRemoved = false
            if (!observer.isDefaultThread()) {
                observer.doBuilder {
                    if (it.msgCode == 0) {
                        it.msgCode(BusyTask.produceMsgCode())
                        it.msgType(BusyTask.MsgType.ALONE_QUEUE_NEW)
                    }
                    // An existing observerLifecycle is reused. Otherwise the builder's lifecycle
                    // is copied and stored, and its stateChanged is wrapped so Destroy removes the
                    // observer before the previous callback runs.
                    val lifecycle = observer.observerLifecycle
                        ?: it.lifecycle?.copy()?.apply {
                            observer.observerLifecycle = this
                            val oldStateChanged = stateChanged
                            stateChanged = { event, oldState, newState ->
                                if (newState == Lifecycle.State.Destroy) {
                                    removeObserver(observer)
                                    lifecycleRemoved = true
                                }
                                oldStateChanged?.invoke(event, oldState, newState)
                            }
                        }

                    if (lifecycle != null) {
                        LifecycleRegistry.register(lifecycle)
                    }
                    it
                }
            }
            // If Destroy already fired inside the block above, the observer has been removed and
            // is not added back.
            if (lifecycleRemoved) {
                return
            }
            obs.add(observer)
            observer.observableSticky = sticky
            if (sticky) {
                //黏性事件，有新数据源时才提供数据源
                val lastData = lastData
                // For example, lastData CacheData(5) against observer.lastData CacheData(5)
                // compares equal, so nothing is replayed.
                val data = if (observer.sticky && null != lastData
                    && lastData != observer.lastData
                ) lastData else null
                data?.apply {
                    notifyItem(observer, this.data, f)
                }
            } else {
                //非黏性事件，清空旧数据源，观察者只在调用notifyObserver函数才提供数据源
                lastData = null
            }
        }
    }

    open fun removeObserver(observer: Observer<T, *>) {
        obs.remove(observer)
        observer.clearFlow()
        val lifecycle = observer.observerLifecycle
        if (lifecycle != null) {
            LifecycleRegistry.unRegister(lifecycle)
        }
    }

    open fun observerCount(): Int {
        return obs.size
    }

    @JvmOverloads
    open fun notifyObservers(o: T, f: ((FlowData) -> Unit)? = null) {
        checkInitData()
        // This is set after checkInitData, because a later first checkInitData call would
        // overwrite it with initData().
        lastData = CacheData(o)
        // Iterating a copy lets observers be removed mid-loop, for example on Destroy.
        obs.toList().forEach {
            notifyItem(it, o, f)
        }
    }

    /**
     * 向单个[Observer]提供数据源
     */
    private fun notifyItem(observer: Observer<T, *>, o: T, f: ((FlowData) -> Unit)?) {
        observer.param(o) { fd ->
            f?.invoke(fd)
            // Tracking lets removeObserver cancel the flow, and the wrapped finishListener stops
            // tracking it when it finishes.
            observer.addFlow(fd)
            val finishListener = fd.finishListener
            fd.finishListener = {
                observer.clearFlow(fd)
                finishListener?.invoke(it)
            }
        }
    }
}
