/*
 * Gives every ITabObserver callback an empty body, so a subclass overrides only the tab events it
 * needs and ignores the rest.
 */
package com.syrenor.spn.tab

open class TabObserver : ITabObserver {

    override fun tabStop(tab: WebViewTab?) {
    }

    override fun tabClosed(tab: WebViewTab) {
    }

    override fun tabCreated(tab: WebViewTab) {
    }

    override fun tabSwitched(tab: WebViewTab) {
    }

    override fun tabForward(tab: WebViewTab?) {
    }

    override fun tabBack(tab: WebViewTab?) {
    }

    override fun tabSwitchNode(tab: WebViewTab, curNode: Node, fromUser: Boolean) {
    }

    override fun tabCountUpdate() {
    }

    override fun allTabClosed() {

    }
}
