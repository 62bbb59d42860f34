/*
 * Forwards TabController tab events to HomeRoot: tab switches and node changes on the current tab
 * swap the main page, and a node change also closes the search overlay on a later UI pass.
 */
package com.syrenor.spn.home

import com.syrenor.spn.tab.Node
import com.syrenor.spn.tab.TabController
import com.syrenor.spn.tab.TabObserver
import com.syrenor.spn.tab.WebViewTab
import com.sysatro.busy.Busy

class HomeRootTabObserver(private val root : HomeRoot) : TabObserver(){

    /**
     * Node changes on background tabs are ignored.
     */
    override fun tabSwitchNode(tab: WebViewTab, newNode: Node,refreshNode: Boolean) {
        if(TabController.isCurrentTab(tab)) {
            root.switchMainPage(tab)
            Busy.postUi {
                root.hideSearchPager()
            }
        }
    }

    override fun tabSwitched(tab: WebViewTab) {
        root.switchMainPage(tab)
    }

    override fun tabStop(tab: WebViewTab?) {

    }

    override fun tabBack(tab: WebViewTab?) {

    }
}
