/*
 * Bottom popup that shows an icon or animation, a message and one action button, and closes itself
 * after a delay. A companion field tracks the popup last shown, so showing a new one first closes
 * the old one, and the static hide method closes whichever one is tracked. show does nothing while
 * the download popup menu is open, or unless the main activity is both the top activity and this
 * popup's context. Both action buttons close the popup before forwarding the click to the listener
 * set by setClickableListener; the exit icon only closes it. The update methods change the views
 * in place, whether or not the popup is showing.
 */
package com.syrenor.spn.ui

import android.content.Context
import android.content.res.Configuration
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import browser.privatebrowser.webbrowser.videodownloader.R

import com.airbnb.lottie.LottieAnimationView
import com.syrenor.base.util.DensityUtil
import com.syrenor.spn.Global
import com.syrenor.spn.MainActivity
import com.syrenor.spn.download.DownloadPopupMenu
import com.syrenor.spn.home.HomeRoot
import com.syrenor.spn.settings.MainPreference
import com.syrenor.spn.workOnUi

class ClickPopupMenu(private val mContext: Context) : BaseVideoPopup(mContext), View.OnClickListener {
    companion object {

        /**
         * Only one popup is tracked at a time; dismiss resets this to null.
         */
        private var sCurrentShowDialog : ClickPopupMenu? = null
        fun hideCurrentShowingDialog() {
            if (sCurrentShowDialog != null && sCurrentShowDialog?.isShowing == true) {
                sCurrentShowDialog?.dismiss()
            }
        }
    }
    private val TAG = "ClickPopupMenu"

    private val mIconIV : LottieAnimationView
    private val mDescTV : TextView
    private val mExitIv : ImageView
    private val mClickTv : TextView
    private val mRightClickTv : TextView
    private val content : View

    private var clickListener : View.OnClickListener? = null


    init {
        val mLayoutInflater: LayoutInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = mLayoutInflater.inflate(R.layout.click_popup_menu, null)
        contentView = view
        setBackgroundDrawable(ColorDrawable(mContext.resources.getColor(R.color.transparent)))

        val res = mContext.resources
        // Full width in portrait and a fixed 360 dp in landscape, decided once when the popup is
        // created.
        width = if (res.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) ViewGroup.LayoutParams.MATCH_PARENT else DensityUtil.dip2px(mContext, 360f)
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        mIconIV = view.findViewById(R.id.progress_icon_iv) as LottieAnimationView
        mDescTV = view.findViewById(R.id.progress_desc_tv) as TextView
        mExitIv = (view.findViewById(R.id.progress_icon_exit) as ImageView).apply {
            setOnClickListener(this@ClickPopupMenu)
        }
        mClickTv = (view.findViewById(R.id.progress_clickable) as TextView).apply {
            // Dismissing before calling the listener means the listener runs with the popup
            // already closed and untracked.
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                    clickListener?.onClick(v)
                }
            })
        }
        mRightClickTv = (view.findViewById(R.id.right_clickable) as TextView).apply {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                    clickListener?.onClick(v)
                }
            })
        }
        content = view.findViewById(R.id.click_content)

        isOutsideTouchable = false
        isTouchable = true
        isFocusable = true
    }

    /**
     * l is the auto-hide delay in milliseconds, six seconds by default.
     */
    fun show(l : Long = 1000 * 6) {
        if (!DownloadPopupMenu.isShowing()) {
            if (Global.getTopActivity() is MainActivity) {
                val mainActivity = mContext as? MainActivity
                if (mainActivity != null) {
                    hideCurrentShowingDialog()
                    // Offset from the bottom edge: zero in the native view, when the bottom bar
                    // has a positive translation that shifts it down, or when video is fullscreen;
                    // otherwise the bottom bar height, so the popup sits above the bar. Example:
                    // with the bar in place and no fullscreen, yOff equals the
                    // bottom_menu_bar_height dimension in pixels.
                    val yOff = with(mainActivity) {
                        if (homeRoot?.getMainViewType()== HomeRoot.MainViewType.Native) {
                            0
                        } else {
                            if ((bottomBarManager?.view?.translationY ?: 0f) > 0
                                || MainPreference.isVideoFullScreen()) {
                                0
                            } else {
                                mContext.resources.getDimensionPixelSize(R.dimen.bottom_menu_bar_height)
                            }
                        }
                    }

                    showAtLocation(mainActivity.window?.decorView, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, yOff)
                    sCurrentShowDialog = this


                    // When the delay ends, whichever popup is tracked at that moment is closed if
                    // it is showing.
                    workOnUi(l, Runnable {
                        hideCurrentShowingDialog()
                    })
                }
            }
        }
    }

    override fun onClick(v: View) {
        val id = v.id
        if (id == R.id.progress_icon_exit) {
            dismiss()
        }
    }

    /**
     * Clearing the tracked instance here covers every way of closing: exit icon, action buttons,
     * timer or the static hide; the base class restores immersive mode first.
     */
    override fun dismiss() {
        super.dismiss()
        sCurrentShowDialog = null
    }

    /**
     * A zero icon resource hides the icon; a nonzero one sets the image without changing its
     * visibility.
     */
    fun updateUI(iconRes: Int, desc: String, clickRes: Int) {
        if (iconRes == 0) {
            mIconIV.visibility = View.GONE
        } else {
            mIconIV.setImageResource(iconRes)
        }

        mDescTV.text = desc
        mClickTv.setText(clickRes)
    }

    fun updateAnimateUI(animRes: Int, desc: String, clickRes: Int) {
        mIconIV.setAnimation(animRes)
        mDescTV.text = desc
        mClickTv.setText(clickRes)
    }

    /**
     * Switches to the compact style: at least 48 dp tall, message at 14 dp, and only the
     * right-hand button shown, with the icon, main button and exit icon hidden. Nothing here
     * restores the other style.
     */
    fun updateRightStyleUI(textRes: Int, rightClickRes: Int) {
        content.minimumHeight = DensityUtil.dip2px(mContext,48f)
        mIconIV.visibility = View.GONE
        mClickTv.visibility = View.GONE
        mDescTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f)
        mDescTV.setText(textRes)
        mRightClickTv.visibility = View.VISIBLE
        mExitIv.visibility = View.GONE
        mRightClickTv.setText(rightClickRes)
    }

    fun setClickableListener(listener : View.OnClickListener) {
        this.clickListener = listener
    }
}
