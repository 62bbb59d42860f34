/*
 * A popup built on the app-wide context that closes when its cancel, delete or confirm view is
 * clicked. The shared isShowing flag lives in the companion object, so it is the same for every
 * instance.
 */
package com.syrenor.spn.download

import android.view.View

import com.syrenor.spn.Global
import com.syrenor.spn.ui.BaseVideoPopup
import com.download.ytb.start.R

class DownloadPopupMenu protected constructor() : BaseVideoPopup(Global.appContext), View.OnClickListener {

    private var positiveListener: View.OnClickListener? = null

    override fun dismiss() {
        isShowing = false
        super.dismiss()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.download_menu_cancel,
            R.id.download_menu_delete -> dismiss()
            R.id.download_menu_confirm_tv -> {
                // Dismissing first means any set positiveListener runs after the popup is closed
                // and the shared flag is already false.
                dismiss()
                positiveListener?.onClick(v)
            }
        }
    }

    companion object {
        private var isShowing = false
        fun isShowing() = isShowing
    }
}
