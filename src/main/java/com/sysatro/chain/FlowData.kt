package com.sysatro.chain

import android.util.Log
import android.util.SparseArray
import com.sysatro.box.Box
import com.sysatro.busy.Busy
import com.sysatro.busy.BusyTask
import com.sysatro.lifecycle.Lifecycle

/**
 * Per-run state shared by every chain in one flow: cancel flag, scoped key/value store, pending
 * task ids, child flows and injected chains.
 */
class FlowData {

    internal var taskLock: Boolean = false
    internal var busyTask: BusyTask? = null

    internal var value: Any? = null

    internal var isInterrupted: Boolean = false
        private set

    internal var injectIdProxy: (() -> Int?)? = null

    internal var lifecycle: Lifecycle? = null

    var finishListener: ((isCanceled: Boolean) -> Unit)? = null

    private var finish = false
    /**
     * Runs the listener at most once, whether reached by normal end or by cancel().
     */
    internal fun finish() {
        if (finish) {
            return
        }
        finish = true
        finishListener?.invoke(isCanceled)
    }

    private val stackId = Chain.produceKey()

    private var cancel = false
    val isCanceled get() = cancel

    internal val emptyNextId = Chain.produceKey()

    internal var dynamic = SparseArray<ArrayList<Chain<*, *>>>()
        private set

    private val taskList = arrayListOf<Int>()

    /**
     * The cancel flag is read under the same lock cancel() takes, so a task added while cancelling
     * is always cancelled, either by cancel() or here.
     */
    internal fun addTaskId(taskId: Int) {
        var canceled = false
        synchronized(taskList) {
            if (!cancel && !taskList.contains(taskId)) {
                taskList.add(taskId)
            }
            canceled = cancel
        }
        // Called outside the lock so Busy is never entered while taskList is held.
        if (canceled) Busy.cancelTask(taskId)
    }

    internal fun removeTaskId(taskId: Int) {
        synchronized(taskList) {
            taskList.remove(taskId)
        }
    }

    /**
     * Ids are copied and cancelled outside the lock; children are cancelled before finish(), so
     * the listener sees isCanceled true.
     */
    fun cancel() {
        if (cancel) return
        var cancelTaskList: ArrayList<Int>? = null
        synchronized(taskList) {
            // Rechecked under the lock so two racing cancel() calls run the body only once.
            if (cancel) return
            cancel = true
            if (taskList.isNotEmpty()) {
                cancelTaskList = ArrayList(taskList)
            }
            taskList.clear()
        }
        cancelTaskList?.forEach { taskId ->
            Busy.cancelTask(taskId)
        }
        synchronized(childData) {
            val size = childData.size()
            for (i in 0 until size) {
                childData.valueAt(i).cancel()
            }
            childData.clear()
        }
        finish()
    }

    private val childData = SparseArray<FlowData>()

    private var mapValue: HashMap<Int, Any?>? = null

    private fun getMap(): HashMap<Int, Any?> {
        @Suppress("CanBeVal")
        val map = mapValue ?: synchronized(this) {
            mapValue ?: HashMap<Int, Any?>().let {
                mapValue = it
                it
            }
        }
        return map
    }

    fun <V> put(ref: Int, value: V) {
        val map = getMap()
        synchronized(map) {
            map[ref] = value
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <V> get(ref: Int): V? {
        return mapValue?.let { map ->
            synchronized(map) {
                map[ref] as? V
            }
        }
    }

    fun remove(ref: Int): Any? {
        return mapValue?.let { map ->
            synchronized(map) {
                map.remove(ref)
            }
        }
    }

    // Links the chains injected for this position in front of next and returns the first of them
    internal fun linkDynamicInject(next: Chain<*, *>?): Chain<*, *>? {
        // A null next is keyed by emptyNextId, so injects can also be placed at the end.
        val no = next?.id ?: emptyNextId
        dynamic[no]?.takeIf { it.size > 0 }?.let { injects ->
            var nex = next
            // Walks backward so each inject points at the one after it; for injects [a, b] and
            // next n the result is a -> b -> n.
            val iterator = injects.listIterator(injects.size)
            while (iterator.hasPrevious()) {
                val inject = iterator.previous()
                inject.next = nex
                nex = inject
            }
            // Injects are consumed once; a second link at the same position returns next
            // unchanged.
            dynamic.remove(no)
            return injects[0]
        }
        return next
    }

    fun catchStack() {
        if (Box.DEBUG) {
            putStack(Log.getStackTraceString(Throwable()))
        }
    }

    /**
     * Stacks accumulate in one list under stackId, in the order they are put.
     */
    fun putStack(stack: String) {
        @Suppress("UNCHECKED_CAST")
        (get<ArrayList<String>>(stackId) ?: arrayListOf<String>().also {
            put(stackId, it)
        }).add(stack)
    }

}
