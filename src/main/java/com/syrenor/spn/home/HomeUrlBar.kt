/*
 * Sets a UrlBarLayout to its Home form, where a tap on the bar calls searchBarClickCall and the
 * left icon opens the search engine picker.
 */
package com.syrenor.spn.home

import com.syrenor.spn.locationbar.SearchEngineManager
import com.syrenor.spn.locationbar.UrlBarLayout
import com.syrenor.spn.settings.SettingObservable
import com.sysatro.call.lifecycle
import com.sysatro.chain.Flow
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.observer.Observer

class HomeUrlBar(val root: UrlBarLayout) {

    var searchBarClickCall: (() -> Unit)? = null

    init {
        root.curShowType = UrlBarLayout.Type.Home
        root.inLayout.setOnClickListener { searchBarClickCall?.invoke() }

        // On each engine change, the left icon is updated on the main thread, for a lifetime tied
        // to the context and the icon view.
        SettingObservable.addObserver(Observer { _: Flow<Unit>, t: SettingObservable.SearchEngineType ->
            root.inLeftIconIv.setImageResource(t.type.iconResId)
        }.also {
            it.onMain()
            it.lifecycle(Lifecycle().with(root.context).with(root.inLeftIconIv))
        })

        root.inLeftIconLayout.setOnClickListener { _ ->
            SearchEngineManager.showEngineSelectPop(root.context, root.inLayout)
        }
    }

}
