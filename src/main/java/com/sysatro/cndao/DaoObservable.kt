/*
 * Bridges DAO change events to observers that rerun a query, a single-row lookup or a count, and
 * passes on only real changes. When one of those observers is added, its query chain gets an extra
 * stage and is run once right away. Later, notifyObservers queues each change event on the
 * observer and reruns its chain. The extra stage reads the observer and its queued events back
 * from the flow, using the keys held in this class. It compares the new result with what the
 * observer last held and injects a result only when something differs, while a plain _DaoObserver
 * gets the event passed straight in through param.
 */
package com.sysatro.cndao

import com.sysatro.call.doBuilder
import com.sysatro.chain.Chain
import com.sysatro.chain.Flow
import com.sysatro.chain.FlowData
import com.sysatro.observer.Observable
import com.sysatro.observer.Observer

class DaoObservable<T>(private val dao: AbstractDao<T, *>) : Observable<DaoObservable.Type>() {
    /**
     * Flow key under which each run stores its observer. The later chain stages receive only the
     * flow, so this key is how they find the observer again.
     */
    internal val observerId = Chain.produceKey()

    /**
     * Flow key for whether a result may be injected. It is set only on the first run after adding,
     * from notifyWhenAdded; when absent, the stages read it as true.
     */
    private val whetherNotifyId = Chain.produceKey()
    /**
     * Flow key for the events popped from the observer at the start of a query or unique run, read
     * again by the diff stage.
     */
    private val eventId = Chain.produceKey()
    /**
     * Flow key marking the run made by addObserver. When absent it reads as false, and when true
     * it forces a result even if nothing changed.
     */
    private val firstAddObserverId = Chain.produceKey()

    init {
        super.sticky = false
    }

    override fun addObserver(observer: Observer<Type, *>, f: ((FlowData) -> Unit)?) {
        // Returning early keeps a repeated add from attaching a second next stage to the same
        // query chain and starting another initial run.
        if (obs.contains(observer)) return
        observer.filtration = false
        super.addObserver(observer, f)
        // Query and unique observers are compared by primary key through dao.getKey, so they need
        // a DAO with primary-key columns; count observers compare only a number and skip this
        // check.
        if (observer is _QueryObserver<*>) {
            if (dao.pkColumns.isEmpty()) throw IllegalArgumentException("Not support add _QueryObserver if pk is empty !")
            observer as _QueryObserver<T>
            val query = observer.query
            // The observer's lifecycle is copied onto its query only when the observer is off the
            // default thread and has one, and the query is on the default thread or has none, so
            // an existing query lifecycle is kept.
            if (
                !observer.isDefaultThread() &&
                observer.builder().lifecycle != null &&
                (query.isDefaultThread() || query.builder().lifecycle == null)
            ) {
                query.doBuilder {
                    it.lifecycle(observer.builder().lifecycle)
                }
            }
            setQueryNext(query, observer.msgCode)

            // The initial run carries an empty Query as its event, which matches no branch in the
            // diff. The firstAdd flag then makes the diff return a result, and notifyWhenAdded
            // decides whether that result is injected.
            notifyQueryObserver(_QueryObserver.Query(arrayListOf<T>(), arrayListOf<T>(), arrayListOf<T>()), observer) {
                it.put(firstAddObserverId, true)
                it.put(whetherNotifyId, (observer as _QueryObserver<*>).notifyWhenAdded)
            }
        } else if (observer is _UniqueObserver<*>) {
            if (dao.pkColumns.isEmpty()) throw IllegalArgumentException("Not support add _QueryObserver if pk is empty !")
            observer as _UniqueObserver<T>
            val query = observer.query
            if (
                !observer.isDefaultThread() &&
                observer.builder().lifecycle != null &&
                (query.isDefaultThread() || query.builder().lifecycle == null)
            )
                query.doBuilder {
                    it.lifecycle(observer.builder().lifecycle)
                }
            setUniqueNext(query, observer.msgCode)

            notifyUniqueObserver(_UniqueObserver.Unique(null), observer) {
                it.put(firstAddObserverId, true)
                it.put(whetherNotifyId, (observer as _UniqueObserver<*>).notifyWhenAdded)
            }
        } else if (observer is _CountObserver) {
            val query = observer.query
            if (
                !observer.isDefaultThread() &&
                observer.builder().lifecycle != null &&
                (query.isDefaultThread() || query.builder().lifecycle == null)
            )
                query.doBuilder {
                    it.lifecycle(observer.builder().lifecycle)
                }
            setCountNext(query)

            notifyCountObserver(_CountObserver.Count(0), observer) {
                it.put(firstAddObserverId, true)
                it.put(whetherNotifyId, (observer as _CountObserver).notifyWhenAdded)
            }
        }
    }

    override fun notifyObservers(data: Type, f: ((FlowData) -> Unit)?) {
        // Copying the observers into an array means that adding or removing observers while this
        // loop runs does not change the current pass.
        val localObs = obs.toTypedArray()
        // The when picks the first type that matches, so the order of its branches decides which
        // handler an observer gets if it matches more than one type.
        localObs.forEach { observer ->
            when (observer) {
                is _QueryObserver<*> -> {
                    notifyQueryObserver(data, observer as _QueryObserver<T>)
                }
                is _UniqueObserver<*> -> {
                    notifyUniqueObserver(data, observer as _UniqueObserver<T>)
                }
                is _CountObserver -> {
                    notifyCountObserver(data, observer as _CountObserver)
                }
                is _DaoObserver<*, *> -> {
                    notifyDaoObserver(data, observer as _DaoObserver<T, Any?>)
                }
            }
        }
    }

    private fun notifyDaoObserver(type: Type, observer: _DaoObserver<T, Any?>) {
        // The event itself is the parameter here, and the flow is tracked on the observer until it
        // finishes.
        observer.param(type) { flow ->
            observer.addFlow(flow)
            flow.finishListener = {
                observer.clearFlow(flow)
            }
        }
    }

    private fun notifyQueryObserver(type: Type, observer: _QueryObserver<T>, function: ((FlowData) -> Unit)? = null) {
        // The event is queued before the chain runs so that the first stage added by setQueryNext
        // can pop it. The query itself starts with a null parameter.
        observer.putEvent(type)
        (observer.query as Chain<Any?, *>).param(null) { flow ->
            observer.addFlow(flow)
            flow.finishListener = {
                observer.clearFlow(flow)
            }
            flow.put(observerId, observer)
            // The optional function lets addObserver write its first-run flags into the same flow
            // before the stages read them.
            function?.invoke(flow)
        }
    }

    private fun notifyUniqueObserver(type: Type, observer: _UniqueObserver<T>, function: ((FlowData) -> Unit)? = null) {
        observer.putEvent(type)
        (observer.query as Chain<Any?, *>).param(null) { flow ->
            observer.addFlow(flow)
            flow.finishListener = {
                observer.clearFlow(flow)
            }
            flow.put(observerId, observer)
            function?.invoke(flow)
        }
    }

    /**
     * No event is queued for count observers, because their decision depends only on the new count
     * versus curCount.
     */
    private fun notifyCountObserver(type: Type, observer: _CountObserver, function: ((FlowData) -> Unit)? = null) {
        (observer.query as Chain<Any?, *>).param(null) { flow ->
            observer.addFlow(flow)
            flow.finishListener = {
                observer.clearFlow(flow)
            }
            flow.put(observerId, observer)
            function?.invoke(flow)
        }
    }

    private fun setQueryNext(chain: Chain<Any, List<T>>, msgCode: Int) =
        chain.next(
            Chain.create { flow: Flow<List<T>>, param: List<T> ->
                val observer = flow.get<Any?>(observerId) as _QueryObserver<T>
                // The pending events are popped here, and the list passes through unchanged, so
                // the next stage sees both the result and the events that led to it.
                flow.put(eventId, observer.popEvents())
                param
            }
                .mapFlow { flow: Flow<DaoObservable.Type>, it: List<T> ->
                    val firstAddObserver = flow.get<Any?>(firstAddObserverId) as Boolean? ?: false
                    val observer = flow.get<Any?>(observerId)!! as _QueryObserver<T>
                    val events = flow.get<Any?>(eventId)!! as List<Type>
                    // Normal notifications do not set these keys, so they run with firstAdd false
                    // and notify true, and an injection happens only when the diff finds a change.
                    val whetherNotify = flow.get<Any?>(whetherNotifyId) as Boolean? ?: true
                    val map = doEventsForQueryObserver(it, observer, events, firstAddObserver)?.also { event ->
                        if (whetherNotify)
                            flow.inject(observer.map { event })
                    }
                    // When nothing changed, an empty Query becomes the stage result but nothing is
                    // injected.
                    return@mapFlow map ?: _QueryObserver.Query(arrayListOf<T>(), arrayListOf<T>(), arrayListOf<T>())
                }
                .onPost().onAsync()
                .onBuilder {
                    it.msgCode(msgCode)
                    it.msgConcurrent(1)
                }
        )

    private fun setUniqueNext(chain: Chain<Any, T>, msgCode: Int) =
        chain.next(
            Chain.create { flow: Flow<T>, param: T ->
                val observer = flow.get<Any?>(observerId) as _UniqueObserver<T>
                flow.put(eventId, observer.popEvents())
                param
            }
                .mapFlow { flow: Flow<DaoObservable.Type>, it: T ->
                    val firstAddObserver = flow.get<Any?>(firstAddObserverId) as Boolean? ?: false
                    val observer = flow.get<Any?>(observerId)!! as _UniqueObserver<T>
                    val events = flow.get<Any?>(eventId)!! as List<Type>
                    val whetherNotify = flow.get<Any?>(whetherNotifyId) as Boolean? ?: true
                    val map = doEventsForUniqueObserver(it, observer, events, firstAddObserver)?.also { event ->
                        if (whetherNotify)
                            flow.inject(observer.map { event })
                    }
                    // The unique stage falls back to a Unique holding the fetched value, not an
                    // empty one.
                    return@mapFlow map ?: _UniqueObserver.Unique(it)
                }
                .onPost().onAsync()
                .onBuilder {
                    it.msgCode(msgCode)
                    it.msgConcurrent(1)
                }
        )

    private fun setCountNext(chain: Chain<Any?, Long>) = chain.next(
        Chain<Long, Type> { flow, it ->
            val firstAddObserver = flow.get<Any?>(firstAddObserverId) as Boolean? ?: false
            val observer = flow.get<Any?>(observerId)!! as _CountObserver
            val whetherNotify = flow.get<Any?>(whetherNotifyId) as Boolean? ?: true
            val map = doEventsForCountObserver(it, observer, firstAddObserver)?.also { event ->
                if (whetherNotify)
                    flow.inject(observer.map { event })
            }
            // With no change, the count stage returns Count with the fetched value and injects
            // nothing.
            return@Chain map ?: _CountObserver.Count(it)
        }
    )

    // Compares the new result with the observer's previous data and returns added, replaced and removed entries
    private fun doEventsForQueryObserver(data: List<T>, observer: _QueryObserver<T>, events: List<Type>, firstAddObserver: Boolean): Type? {
        val curDataMap = HashMap<Any, T>()
        data.forEach {
            // getKey must return non-null for every row here, or the !! throws.
            val key = dao.getKey(it)!!
            curDataMap[key] = it
        }
        // Previous rows keyed by primary key. Keys found again in the new data are removed, so
        // whatever is left at the end has disappeared. For example, with old rows [A, B] and new
        // rows [B, C], add is [C], matched is [B] and remove is [A].
        val preDataMap = HashMap<Any, T>()
        observer.allData.forEach {
            val key = dao.getKey(it)!!
            preDataMap[key] = it
        }

        val add = arrayListOf<T>()
        val matched = arrayListOf<T>()
        val remove = arrayListOf<T>()

        data.forEach { value ->
            val key = dao.getKey(value)!!
            if (preDataMap.containsKey(key)) {
                matched.add(value)
                preDataMap.remove(key)
            } else {
                add.add(value)
            }
        }
        preDataMap.values.forEach { value ->
            remove.add(value)
        }

        val replace = arrayListOf<T>()

        // A row present both before and after counts as replaced only if an event names its key.
        // Each row is removed from curMatchedMap once added, so it appears in replace at most
        // once. For example, an Update with B puts B in replace.
        if (matched.isNotEmpty()) {
            val curMatchedMap = HashMap<Any, T>()
            matched.forEach {
                val key = dao.getKey(it)!!
                curMatchedMap[key] = it
            }
            events.forEach {
                when (it) {
                    is _DaoObserver.Insert -> {
                        (it.data as List<T>).forEach {
                            val key = dao.getKey(it)!!
                            curMatchedMap[key]?.also { matchedData ->
                                replace.add(matchedData)
                                curMatchedMap.remove(key)
                            }
                        }
                    }
                    is _DaoObserver.Update -> {
                        (it.data as List<T>).forEach {
                            val key = dao.getKey(it)!!
                            curMatchedMap[key]?.also { matchedData ->
                                replace.add(matchedData)
                                curMatchedMap.remove(key)
                            }
                        }
                    }
                    is _DaoObserver.Delete -> {
                        (it.data as List<Any>).forEach {
                            curMatchedMap[it]?.also { matchedData ->
                                replace.add(matchedData)
                                curMatchedMap.remove(it)
                            }
                        }
                    }
                    is _DaoObserver.DeleteAll -> {
                        // DeleteAll marks every still-matched row as replaced.
                        curMatchedMap.values.forEach {
                            replace.add(it)
                        }
                        curMatchedMap.clear()
                    }
                    else -> Unit
                }
            }
        }

        if (firstAddObserver || add.isNotEmpty() || replace.isNotEmpty() || remove.isNotEmpty()) {
            // allData is overwritten only when a result is returned, so the next comparison runs
            // against the last data actually reported.
            observer.allData = data
            return _QueryObserver.Query(add, replace, remove)
        }

        return null
    }

    private fun doEventsForUniqueObserver(data: T, observer: _UniqueObserver<T>, events: List<Type>, firstAddObserver: Boolean): Type? {
        val curData = observer.curData
        // The value is compared with equals. A differing value, including one going from or to
        // null, is always reported.
        if (curData != data) {
            return _UniqueObserver.Unique(data)
        } else if (curData == null || data == null) {

        } else {
            // When the value is unchanged and non-null, it is still reported if an Insert or
            // Update carries an entity with the same key, a Delete lists that key, or a DeleteAll
            // occurs.
            val key = dao.getKey(data)!!
            events.forEach {
                when (it) {
                    is _DaoObserver.Insert -> {
                        (it.data as List<T>).forEach {
                            val eventKey = dao.getKey(it)!!
                            if (key == eventKey) return _UniqueObserver.Unique(data)
                        }
                    }
                    is _DaoObserver.Update -> {
                        (it.data as List<T>).forEach {
                            val eventKey = dao.getKey(it)!!
                            if (key == eventKey) return _UniqueObserver.Unique(data)
                        }
                    }
                    is _DaoObserver.Delete -> {
                        (it.data as List<Any>).forEach {
                            if (key == it) return _UniqueObserver.Unique(data)
                        }
                    }
                    is _DaoObserver.DeleteAll -> {
                        return _UniqueObserver.Unique(data)
                    }
                }
            }
        }

        // When both values are null, or no event touches the key, a result is produced only on the
        // first run after adding.
        if (firstAddObserver) return _UniqueObserver.Unique(data)

        return null
    }

    private fun doEventsForCountObserver(data: Long, observer: _CountObserver, firstAddObserver: Boolean): Type? {
        // For example, with curCount 5 a fetched 5 gives null and nothing is sent, while 6 gives
        // Count(6); the first run always reports.
        if (firstAddObserver || observer.curCount != data) return _CountObserver.Count(data)
        return null
    }

    /**
     * Common base for every event and result passed through this observable and its observers'
     * chains.
     */
    abstract class Type
}
