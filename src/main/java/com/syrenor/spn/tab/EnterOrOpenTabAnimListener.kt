/*
 * Listener for the tab enter or exit transition, where enter is passed on to both callbacks. At
 * the start it sets animRunning and calls transAnimStart directly. At the end it clears the flag
 * and posts transAnimEnd, so that callback runs after the end handler returns.
 */
package com.syrenor.spn.tab

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

//enter 为true是开启tab，false是退出
class EnterOrOpenTabAnimListener(private val view:TabSwitcherView, private val enter:Boolean) : AnimatorListenerAdapter() {
    override fun onAnimationEnd(animation: Animator) {
        view.animRunning = false
        //通知给外界
        view.post(object : Runnable {
            override fun run() {
                if (view.mITabAction != null) {
                    view.mITabAction!!.transAnimEnd(enter)
                }
            }
        })
    }

    override fun onAnimationStart(animation: Animator) {
        view.animRunning = true
        if (view.mITabAction != null) {
            view.mITabAction!!.transAnimStart(enter)
        }
    }
}
