/*
 * Holds the latest single result of a query chain for an observer. transformFlow stores the
 * instance in each flow under observerKey. The constructor lambda removes it there and, for a
 * Unique event, records the value in curData before calling changed. Any other event type throws
 * IllegalArgumentException.
 */
package com.sysatro.cndao

import com.sysatro.busy.BusyTask
import com.sysatro.chain.Chain
import com.sysatro.chain.Flow
import com.sysatro.chain.FlowData
import com.sysatro.observer.Observer

// Dispatches each event to the observer instance stored in the flow under observerKey
abstract class _UniqueObserver<T> : Observer<DaoObservable.Type, Unit>({ flow, data ->
    ((flow.remove(observerKey)) as? _UniqueObserver<T>)?.run {
       when (data) {
           is Unique -> {
               // curData is set first, so changed and any reader of curData see the same value,
               // which may be null.
               curData = data.data as T
               changed(curData)
           }
           else -> throw IllegalArgumentException("_UniqueObserver error type=$data")
       }
    }
}) {
     // initQuery fills this on the first read of query, and the chain is cached from then on. No
     // setter exists.
     private var chain: Chain<Any,T>? = null
     var curData : T? = null
     private val optionEvents: MutableList<DaoObservable.Type> = ArrayList()
    internal val msgCode = BusyTask.produceMsgCode()
     // Starts as true, and only this class may assign it.
     var notifyWhenAdded: Boolean = true
         private set

     internal fun putEvent(event : DaoObservable.Type){
         synchronized(optionEvents){
             optionEvents.add(event)
         }
     }

     // Returns every pending event and empties the buffer in one locked step.
     internal fun popEvents(): List<DaoObservable.Type> {
         synchronized(optionEvents){
             val copy = ArrayList(optionEvents)
             optionEvents.clear()
             return copy
         }
     }

    val query : Chain<Any,T>
        get() {
            val copy = chain
            return if (copy == null){
                val q = initQuery()
                chain = q
                q
            } else copy
        }


    abstract fun initQuery() : Chain<Any,T>

    abstract fun changed(data : T?)

    protected override fun transformFlow(data: FlowData): Flow<Unit> {
        return super.transformFlow(data).also {
            it.put(observerKey, this)
        }
    }

    class Unique(val data : Any?) : DaoObservable.Type()

    companion object {
        val observerKey = Chain.produceKey()
    }
}
