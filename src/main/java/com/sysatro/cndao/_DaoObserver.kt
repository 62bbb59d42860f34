/*
 * Routes DAO change events to the matching callback of a subclass. A lambda passed to the
 * superclass constructor cannot reach the instance, so transformFlow stores it in each flow under
 * a shared key. The lambda then removes it, casts it back and calls update, insert, delete or
 * deleteAll by event type.
 */
package com.sysatro.cndao

import com.sysatro.chain.Chain
import com.sysatro.chain.Flow
import com.sysatro.chain.FlowData
import com.sysatro.observer.Observer

// Dispatches each event to the observer instance stored in the flow under observerKey
abstract class _DaoObserver<T, K> : Observer<DaoObservable.Type, Unit>({ flow, data ->
    ((flow.remove(observerKey)) as? _DaoObserver<T, K>)?.run {
       // Any other event type throws IllegalArgumentException. If the flow holds no matching
       // instance, nothing runs.
       when (data) {
           is Update -> {
               update(data.data as List<T>)
           }
           is Insert -> {
               insert(data.data as List<T>)
           }
           is Delete -> {
               delete(data.data as List<K>)
           }
           is DeleteAll -> {
               deleteAll()
           }
           else -> throw IllegalArgumentException("_DaoObserver error type=$data")
       }
    }
}) {

    // These defaults do nothing, so a subclass overrides only the events it handles.
    open fun update(entities : List<T>){}
    open fun deleteAll(){}
    open fun delete(keys : List<K>){}
    open fun insert(entities : List<T>){}

    class Update(val data : List<*>) : DaoObservable.Type()
    class Insert(val data : List<*>) : DaoObservable.Type()
    class Delete(val data : List<*>) : DaoObservable.Type()
    class DeleteAll : DaoObservable.Type()

    protected override fun transformFlow(data: FlowData): Flow<Unit> {
        return super.transformFlow(data).also {
            it.put(observerKey, this)
        }
    }

    companion object {
        private val observerKey = Chain.produceKey()
    }
}
