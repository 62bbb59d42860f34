package com.syrenor.spn.home

import android.view.View
import com.syrenor.spn.TxActivity
import com.syrenor.spn.home.gridsite.GridSiteView
import com.syrenor.spn.tab.NodeViewDelegate

/**
 * The home page of a tab, as HomeRoot shows it: the HomePager view (site grid, site lists, search
 * bar) with its back handling.
 */
class HomePagerNew(activity: TxActivity) : NodeViewDelegate {

    /**
     * All of the page and its back, pause and resume handling live in this one HomePager. rootView
     * and getView return it.
     */
    private val pager = HomePager(activity, null)

    val rootView: View
        get() = pager

    val homeUrlBar: HomeUrlBar
        get() = pager.homeUrlBar

    val gridSiteView: GridSiteView
        get() = pager.gridSiteView

    override fun getView(): View = pager

    override fun viewBack(): Boolean = pager.viewBack()

    override fun viewPause() = pager.viewPause()

    override fun viewResume() = pager.viewResume()
}
