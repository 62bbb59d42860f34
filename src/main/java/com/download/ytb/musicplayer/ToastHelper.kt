/*
 * Drives one shared ToastView that a screen registers with setToastView and clears with
 * resetToast. Each show call fills in and reveals the view, then reschedules the hidde runnable on
 * the UI handler. Removing the pending hide first means only the latest call's duration counts.
 */
package com.download.ytb.musicplayer

import android.view.View

import com.download.ytb.utils.ResourceUtils

import us.zaltemex.common.utils.UIController

object ToastHelper {

    private var mToastView: ToastView? = null

    /**
     * If showToast(a, i, 2000) is followed 500 ms later by a 1000 ms call, the view hides at 1500
     * ms. With no view registered, only the hide is rescheduled; with one registered, s must be
     * non-null.
     */
    fun showToast(s: String?, icon: Int, timeLast: Long) {
        if (mToastView != null) {
            mToastView!!.setText(s!!)
            mToastView!!.setIcon(icon)
            mToastView!!.visibility = View.VISIBLE
        }
        UIController.getInstance().getUIHandler().removeCallbacks(hidde)
        UIController.getInstance().getUIHandler().postDelayed(hidde, timeLast)
    }

    fun showShortToast(resId: Int, icon: Int) {
        showToast(ResourceUtils.readStrResToStr(resId), icon, 1000)
    }

    fun showLongToast(msg: String, icon: Int) {
        showToast(msg, icon, 2000)
    }

    fun setToastView(toastView: ToastView?) {
        this.mToastView = toastView
    }

    fun resetToast() {
        // A hide still pending after this finds no view and does nothing.
        this.mToastView = null
    }

    // Hides the toast view once the display time has passed
    private val hidde = Runnable {
        if (mToastView != null) {
            mToastView!!.visibility = View.GONE
        }
    }
}
