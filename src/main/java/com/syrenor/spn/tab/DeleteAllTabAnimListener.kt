/*
 * Listener for the delete-all-tabs animation. It marks the view busy while the animation runs,
 * then clears every tab item and calls updateOverY.
 */
package com.syrenor.spn.tab

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

//删除所有的动画
class DeleteAllTabAnimListener(private val view:TabSwitcherView) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        view.animRunning = true
    }

    override fun onAnimationEnd(animation: Animator) {

        view.mTabItems!!.clear()
        view.updateOverY()
        view.animRunning = false
        // The callback is posted, so it runs after this end handler has finished.
        view.post(object : Runnable {
            override fun run() {
                if (view.mITabAction != null) {
                    view.mITabAction!!.onTabDeleteAll()
                }
            }
        })
    }
}
