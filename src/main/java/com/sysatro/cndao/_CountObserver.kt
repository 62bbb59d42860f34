/*
 * Observer base for row counts: subclasses supply a Chain query, built lazily through initQuery,
 * and receive results in changed. Every flow carries this observer under observerKey. The handler
 * takes it back out, requires a Count event, stores the value in curCount, then calls changed.
 */
package com.sysatro.cndao

import com.sysatro.busy.BusyTask
import com.sysatro.chain.Chain
import com.sysatro.chain.Flow
import com.sysatro.chain.FlowData
import com.sysatro.observer.Observer

abstract class _CountObserver : Observer<DaoObservable.Type, Unit>(handler@{ sub, e ->
	val obj = sub.remove(observerKey)
	if (obj is _CountObserver) {
		if (e !is Count) throw IllegalArgumentException("_CountObserver error type=" + e)
		obj.curCount = e.data
		obj.changed(e.data)
	}
}) {
	class Count(val data:Long):DaoObservable.Type()

	companion object {
		internal val observerKey = Chain.produceKey()
	}

	private val msgCode = BusyTask.produceMsgCode()
	var curCount: Long = 0
	var notifyWhenAdded = true
		private set

	private var _chain: Chain<Any?, Long>? = null
	val query: Chain<Any?, Long>
		get() {
			// The query is built on first access and then cached; the check is not synchronized.
			if (_chain == null) {
				_chain = initQuery()
			}
			return _chain!!
		}

	override fun transformFlow(data: FlowData): Flow<Unit> {
		val flow = super.transformFlow(data)
		flow.put(observerKey, this)
		return flow
	}

	abstract fun changed(count: Long)
	abstract fun initQuery(): Chain<Any?, Long>
}
