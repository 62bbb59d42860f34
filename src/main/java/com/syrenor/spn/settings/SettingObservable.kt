/*
 * Routes setting-change events to observers using a per-class integer code, which `typeMap`
 * assigns to each nested `SettingType` subclass by reflection. `addObserver` lazily creates one
 * `Observable` per code and drops it when its last observer leaves, so `notifyObservers` reaches
 * only the codes someone listens to. New observables seed their cached value from `MainPreference`
 * through `createDefaultValue`.
 */
package com.syrenor.spn.settings

import android.util.SparseArray
import com.syrenor.spn.locationbar.SearchEngineManager
import com.sysatro.observer.CacheData
import com.sysatro.observer.Observable
import com.sysatro.observer.Observer
import java.lang.reflect.Type

// 设置模块分发的子事件key分类
// 有些key代表的数据，需要定义专用的，具有语义区分的类型（如SettingIcon）（这样才能语义区分，正常的bool类型，无法做到语义分发，易混）
// 同类型的数据，并不需要定义专用的类型，如网络切换，外部状态变化（如网络变化时，修改DNS）监听的是NetworkChanged类型，在该类型回调中再进行分发
object SettingObservable {
    /**
     * Keyed by event code; an entry exists only while it has at least one observer.
     */
    private val obsMap = SparseArray<Observable<SettingType>>()

    private val typeMap by lazy {
        val dict = HashMap<Type, Int>()
        // A class's code is its position in the nested-class array that reflection returns;
        // `SettingType` itself and other nested classes are skipped, so codes can have gaps.
        SettingObservable::class.java.classes.forEachIndexed { idx, clazz ->
            if (clazz != SettingType::class.java && SettingType::class.java.isAssignableFrom(clazz)) {
                //code存储在clazz type中，便于查找，减少不必要的冗余
                dict[clazz] = idx
            }
        }
        dict
    }

    fun <T : SettingType> addObserver(observer: Observer<T, *>) {
        // Observers with no type, or with a type that is not a nested `SettingType` subclass (code
        // -1), are silently ignored.
        val type = observer.type() ?: return
        val code = typeToCode(type)
        if (code == -1) return
        val obs = obsMap[code] ?: object : Observable<SettingType>() {
            // Caches the current preference value as the initial data; for types
            // `createDefaultValue` does not handle, such as `HasDownloadFinished`, no initial data
            // is cached.
            override fun initData(): CacheData<SettingType>? = createDefaultValue(type)?.let { CacheData(it) }

            override fun removeObserver(observer: Observer<SettingType, *>) {
                super.removeObserver(observer)
                // Also covers removals made directly on this observable, not only those made
                // through the outer `removeObserver`.
                if (observerCount() == 0) obsMap.remove(code)
            }
        }.also { obsMap.put(code, it) }
        @Suppress("UNCHECKED_CAST")
        obs.addObserver(observer as Observer<SettingType, *>)
    }

    fun <T : SettingType> removeObserver(observer: Observer<T, *>) {
        val type = observer.type() ?: return
        val code = typeToCode(type)
        if (code == -1) return

        obsMap[code]?.let {
            @Suppress("UNCHECKED_CAST")
            it.removeObserver(observer as Observer<SettingType, *>)
            if (it.observerCount() == 0) obsMap.remove(code)
        }
    }

    fun <T : SettingType> notifyObservers(data: T) {
        // If no observer is registered for this code, the event is dropped.
        obsMap[data.code]?.notifyObservers(data)
    }

    private fun typeToCode(type: Type): Int = typeMap[type] ?: -1

    /**
     * 为对应类型创建带当前设置值的初始数据，未知类型返回null
     */
    internal fun createDefaultValue(type: Type): SettingType? = when(type) {
        SearchEngineType::class.java -> SearchEngineType(MainPreference.searchEngineType)
        // No previous type is stored, so the initial value reports the current network type as
        // both the last and the current type.
        NetworkChanged::class.java -> NetworkChanged(MainPreference.curNetType, MainPreference.curNetType)
        WebFontSizeChanged::class.java -> WebFontSizeChanged(MainPreference.webFontSize)
        TraceModeChanged::class.java -> TraceModeChanged(MainPreference.tracing)
        SettingIconChange::class.java -> SettingIconChange(MainPreference.hasUnreadSetting)
        AutoCollapseBottomBar::class.java -> AutoCollapseBottomBar(MainPreference.autoCollapseBottomBar)
        else -> null
    }

    //SettingType完成的是分属于设置页的数据原子的定义，并携带初始值
    abstract class SettingType(val code: Int)

    /**
     * Each constructor call computes its code through `typeToCode`, which builds `typeMap` on
     * first use.
     */
    data class SearchEngineType(val type: SearchEngineManager.Type) : SettingType(typeToCode(SearchEngineType::class.java))
    data class NetworkChanged(private val lastType : MainPreference.NetType,
                         val curType: MainPreference.NetType) : SettingType(typeToCode(NetworkChanged::class.java))

    data class WebFontSizeChanged(val size: Int) : SettingType(typeToCode(WebFontSizeChanged::class.java))

    data class TraceModeChanged(val isTrace: Boolean) : SettingType(typeToCode(TraceModeChanged::class.java))

    //是否展现设置红点为脏（有更新未看）
    data class SettingIconChange(private val hasRedPoint: Boolean) : SettingType(typeToCode(SettingIconChange::class.java))

    data class UserInfoUid protected constructor(private var uid: String? = null) : SettingType(0)

    class HasDownloadFinished : SettingType(typeToCode(HasDownloadFinished::class.java))

    data class AutoCollapseBottomBar(val enable: Boolean) :
            SettingType(typeToCode(AutoCollapseBottomBar::class.java))
}
