/*
 * Popup base class that, after closing, puts the main screen back into immersive mode. When the
 * top activity is the main activity showing its native view with the fullscreen window flag set,
 * it hides the navigation and status bars again with sticky immersion. In any other state,
 * dismissal only closes the popup.
 */
package com.syrenor.spn.ui

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow

import com.syrenor.spn.Global
import com.syrenor.spn.MainActivity
import com.syrenor.spn.home.HomeRoot

open class BaseVideoPopup (mContext: Context) : PopupWindow(mContext) {

    override fun dismiss() {
        super.dismiss()
        val curridTopActivity = Global.getTopActivity()

        if (curridTopActivity is MainActivity) {
            val mainViewType = curridTopActivity.homeRoot?.getMainViewType()
            if (mainViewType == HomeRoot.MainViewType.Native && (curridTopActivity.window.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
                curridTopActivity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        or View.SYSTEM_UI_FLAG_FULLSCREEN
                        or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
            }
        }
    }

}
