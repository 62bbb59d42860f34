/*
 * Callbacks for tab events: creation, closing, switching, navigation, stopping, count changes and
 * moving to a node.
 */
package com.syrenor.spn.tab

interface ITabObserver {
    fun tabClosed(tab: WebViewTab)

    fun tabCreated(foregroundTab: WebViewTab)

    fun tabForward(tab: WebViewTab?)

    fun tabBack(tab: WebViewTab?)

    fun tabStop(tab: WebViewTab?)

    fun tabSwitched(tab: WebViewTab)

    fun allTabClosed()

    fun tabCountUpdate()

    fun tabSwitchNode(tab: WebViewTab, node: Node, isLoaded:Boolean)
}
