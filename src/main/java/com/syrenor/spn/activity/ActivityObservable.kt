/*
 * Routes activity events (orientation change, permission result, activity result) to observers
 * registered per activity. Observers sit in a two-level SparseArray: the outer key is an activity
 * hash from the observer's lifecycle, and the inner key is a type code taken from the event class.
 * addObserver creates both levels and a non-sticky Observable on demand, and removal deletes
 * levels once they are empty. notifyObservers looks the activity up by System.identityHashCode, so
 * an observer is only reached if its lifecycle yields that same number.
 */
package com.syrenor.spn.activity

import android.content.Intent
import android.util.SparseArray
import com.syrenor.spn.TxActivity
import com.sysatro.call.doBuilder
import com.sysatro.observer.Observable
import com.sysatro.observer.Observer
import java.lang.reflect.Type

object ActivityObservable {
    /**
     * The outer key is the activity hash and the inner key is the type code; an Observable is
     * dropped once its last observer is removed.
     */
    private val obsMap = SparseArray<SparseArray<Observable<BaseType>>>()

    // Each BaseType subclass is keyed by its index among the nested classes
    private val typeMap by lazy {
        // Built on the first typeToCode call, which every BaseType subclass constructor makes.
        // BaseType's own slot is skipped but still counted, so codes follow the order of
        // ActivityObservable::class.java.classes and need not start at 0 or be contiguous.
        HashMap<Type, Int>().apply {
            ActivityObservable::class.java.classes.forEachIndexed { index, clazz ->
                if (clazz != BaseType::class.java && BaseType::class.java.isAssignableFrom(clazz)) {
                    put(clazz, index)
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : BaseType> addObserver(observer: Observer<T, *>) {
        var activityId = 0
        // The block only reads the lifecycle's activity hash and hands the observer back as is.
        doBuilder(observer) {
            activityId = it.lifecycle?.getActivityHashCode() ?: 0
            it
        }
        // Zero means there is no lifecycle or no activity hash, so such an observer is rejected.
        if (activityId == 0) {
            throw IllegalArgumentException("You mas set activity in lifecycle.")
        }
        // An observer whose type() is null, or whose type has no code here (-1), is not registered
        // and raises no error.
        observer.type()?.let { type ->
            observer.filtration = checkFiltration(type)
            val code = typeToCode(type)
            if (code != -1) {
                var array = obsMap.get(activityId)
                if (array == null) {
                    array = SparseArray()
                    obsMap.put(activityId, array)
                }
                var observable = array.get(code)
                if (observable == null) {
                    val finalArray = array
                    observable = object : Observable<BaseType>() {
                        // Removing the last observer drops this code's entry and, if that leaves
                        // the activity empty, the activity's entry too.
                        override fun removeObserver(observer: Observer<BaseType, *>) {
                            super.removeObserver(observer)
                            if (observerCount() == 0) {
                                finalArray.remove(code)
                                if (finalArray.size() == 0) {
                                    obsMap.remove(activityId)
                                }
                            }
                        }
                    }.also {
                        it.sticky = false
                    }
                    array.put(code, observable)
                }
                (observable as Observable<T>).addObserver(observer)
            }
        }
    }

    fun <T : BaseType> removeObserver(observer: Observer<T, *>) {
        var activityId = 0
        doBuilder(observer) {
            activityId = it.lifecycle?.getActivityHashCode() ?: 0
            it
        }
        if (activityId == 0) {
            throw IllegalArgumentException("You mas set activity in lifecycle.")
        }
        observer.type()?.let { type ->
            val code = typeToCode(type)
            if (code != -1) {
                // If the activity has no entry, an empty array is put in and then taken out again
                // by the size check below, so obsMap ends unchanged.
                var array = obsMap.get(activityId)
                if (array == null) {
                    array = SparseArray()
                    obsMap.put(activityId, array)
                }
                array?.let {
                    (array.get(code) as? Observable<BaseType>)?.let {
                        it.removeObserver(observer as Observer<BaseType, *>)
                        if (it.observerCount() == 0) {
                            array.remove(code)
                        }
                    }
                    if (array.size() == 0) {
                        obsMap.remove(activityId)
                    }
                }
            }
        }
    }

    fun <T : BaseType> notifyObservers(activity: TxActivity, data: T) {
        // Events for an activity or a type with no observers fall through the null-safe chain and
        // are dropped.
        obsMap.get(System.identityHashCode(activity))?.get(data.code)?.notifyObservers(data)
    }

    /**
     * code is the subclass's index from typeMap, fixed when each event is constructed.
     */
    abstract class BaseType(val code: Int)

    data class OrientationChanged(private val orientation: Int) :
        BaseType(typeToCode(OrientationChanged::class.java))

    data class RequestPermissionsResult(
        val requestCode: Int,
        val permissions: Array<out String>,
        val grantResults: IntArray
    ) : BaseType(typeToCode(RequestPermissionsResult::class.java))


    data class ActivityResult(val requestCode: Int, val resultCode: Int, val data: Intent?) :
        BaseType(typeToCode(ActivityResult::class.java))

    /**
     * Returns false only for permission results and activity results; every other event type gets
     * true.
     */
    private fun checkFiltration(type: Type): Boolean {
        return type != RequestPermissionsResult::class.java
                && type != ActivityResult::class.java
    }

    private fun typeToCode(type: Type): Int {
        return typeMap[type] ?: -1
    }

}
