/*
 * Declares menu action dispatch with variable arguments, plus bottom bar states.
 */
package com.syrenor.spn.home

interface MenuActionHelper {
    fun actionPerformed(action: Int, vararg args: Any?)

    companion object BrowserMenuAction

    enum class BottomBarState {
        ForceShow,
        HideEnable,
        InAnim
    }
}
