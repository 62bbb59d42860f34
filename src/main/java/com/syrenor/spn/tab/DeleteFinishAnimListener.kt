/*
 * Listener for the single-tab delete animation. At the end it removes the tab and, if any tabs
 * remain, gives each one a new curveYOffset so the list closes up, then starts the adjust
 * animation. The deletion is reported later through a posted callback.
 */
package com.syrenor.spn.tab

import android.animation.Animator
import android.animation.AnimatorListenerAdapter

//删除一页的动画监听
class DeleteFinishAnimListener(private val view:TabSwitcherView, private val tabItem:TabSwitcherView.TabItem) : AnimatorListenerAdapter() {

    override fun onAnimationStart(animation: Animator) {
        view.animRunning = true
    }

    override fun onAnimationEnd(animation: Animator) {
        //需要去创建动画
        val indexTabItme = view.mTabItems!!.indexOf(tabItem)
        view.mTabItems!!.remove(tabItem)
        view.updateOverY()
        view.animRunning = false
        if (view.mTabItems!!.size > 0) {
            //从上往下划
            if (view.checkCurveYAstrict() === 1) {
                // When checkCurveYAstrict returns 1, the first tab's target becomes maxCurveY; on
                // -1 it becomes minCurveY. Any other result keeps its offset.
                view.mTabItems!![0].curveYOffset = view.maxCurveY - view.mTabItems!![0].curveY
            } else if (view.checkCurveYAstrict() === -1) {
                view.mTabItems!![0].curveYOffset = view.minCurveY - view.mTabItems!![0].curveY
            }
            // Each later tab targets the previous tab's final position plus mInterval. For
            // example, previous curveY 100, offset 20 and interval 50 give a target of 170.
            for (i in 1 until view.mTabItems!!.size) {
                view.mTabItems!![i].curveYOffset = (view.mTabItems!![i - 1].curveY
                        + view.mTabItems!![i - 1].curveYOffset
                        + view.mInterval - view.mTabItems!![i].curveY)
            }
            view.startAdjustTabAnim()
        }
        view.post(object : Runnable {
            override fun run() {
                if (view.mITabAction != null) {
                    // If the list is now empty, the delete-all callback is sent instead of
                    // onTabDelete.
                    if (view.mTabItems!!.size == 0) {
                        view.mITabAction!!.onTabDeleteAll()
                    } else {//回调给外界
                        view.mITabAction!!.onTabDelete(indexTabItme)
                    }
                }
            }
        })
    }
}
