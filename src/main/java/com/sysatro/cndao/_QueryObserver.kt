/*
 * Keeps a query chain, its last result list and a buffer of pending events for an observer that
 * reports added, updated and removed rows. transformFlow puts the instance into each flow under a
 * shared key. The constructor lambda takes it back out and, for a Query event, calls changed with
 * the three lists. Any other event throws IllegalArgumentException.
 */
package com.sysatro.cndao

import com.sysatro.busy.BusyTask
import com.sysatro.chain.Chain
import com.sysatro.chain.Flow
import com.sysatro.chain.FlowData
import com.sysatro.observer.Observer

// Dispatches each event to the observer instance stored in the flow under observerKey
abstract class _QueryObserver<T> : Observer<DaoObservable.Type, Unit>({ flow, param ->
    (flow.remove(observerKey) as? _QueryObserver<T>)?.run {
        when (param) {
            is Query -> {
                changed(param.added as List<T>, param.updated as List<T>, param.removed as List<T>)
            }
            else -> throw IllegalArgumentException("_QueryObserver error type=$param")
        }
    }
}) {
     private var chain : Chain<Any,List<T>>? = null
     private val optionEvents: MutableList<DaoObservable.Type> = ArrayList()
     // Each instance takes its own code from BusyTask.produceMsgCode when it is constructed.
     internal val msgCode = BusyTask.produceMsgCode()
     var notifyWhenAdded: Boolean = true

     internal fun putEvent(event : DaoObservable.Type){
         synchronized(optionEvents){
             optionEvents.add(event)
         }
     }

     // Copies and clears under the same lock that putEvent uses. An event added meanwhile goes
     // into the next batch and is not lost.
     internal fun popEvents(): List<DaoObservable.Type> {
         synchronized(optionEvents){
             val copy = ArrayList(optionEvents)
             optionEvents.clear()
             return copy
         }
     }

    // On first read the chain is built with initQuery and cached. Later reads return the cache,
    // and the setter replaces it.
    var query : Chain<Any,List<T>>
        get() {
            val copy = chain
            return if (copy == null){
                val q = initQuery()
                chain = q
                q
            } else copy
        }
        set(query) {
            chain = query
        }


    abstract fun initQuery() : Chain<Any,List<T>>

    abstract fun changed(added : List<T>, updated : List<T>, removed : List<T>)

    protected override fun transformFlow(data: FlowData): Flow<Unit> {
        return super.transformFlow(data).also {
            it.put(observerKey, this)
        }
    }

    private val mutableAllData = ArrayList<T>()

    // Reads return a copy, and writes swap the whole content under the lock. Callers never see a
    // half-replaced list.
    var allData : List<T>
        get() = synchronized(mutableAllData) { ArrayList(mutableAllData) }
        set(list) {
            synchronized(mutableAllData) {
                mutableAllData.clear()
                mutableAllData.addAll(list)
            }
        }

    class Query(val added: Any, val updated: Any, val removed: Any) : DaoObservable.Type()

    companion object {
        private val observerKey = Chain.produceKey()
    }
}
