/*
 * Builds a modal dialog from one fixed layout that holds a header title, a content frame and up to
 * three buttons. init sizes the root to the smaller screen dimension and hides every button; the
 * button setters reveal them and store listeners that one shared click handler dispatches to. Call
 * updateTheme after the dialog is showing, since it picks button backgrounds from which buttons
 * are on screen. showOnce, show and dismiss share a process-wide tag set and a reference to the
 * latest shown dialog, so two dialogs with the same tag cannot be up at once.
 */
package com.syrenor.spn.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.DialogInterface.OnClickListener
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import kotlin.math.min

import browser.privatebrowser.webbrowser.videodownloader.R

class CustomDialog : Dialog {

    /**
     * -1 means no theme was passed, so init falls back to R.style.dialog.
     */
    private var mTheme = -1
    private var isDimSetting = false
    private var mTag: String = ""
    private var mCancelDisableBackEnable = false
    private var mContentView: View? = null
    private var mNegativeButtonListener: OnClickListener? = null
    private var mPositiveButtonListener: OnClickListener? = null
    private var mNeutralButtonListener: OnClickListener? = null
    /**
     * Routes taps on the three buttons to whichever stored listener matches the view id; taps with
     * no stored listener do nothing, and nothing here dismisses the dialog, so listeners must call
     * dismiss themselves.
     */
    private val mButtonOnClickListener = View.OnClickListener { v ->
        if (v.id == R.id.custom_dialog_btn_confirm) if (mPositiveButtonListener != null) {
            mPositiveButtonListener!!.onClick(this, DialogInterface.BUTTON_POSITIVE)
        }
        if (v.id == R.id.custom_dialog_btn_cancel) if (mNegativeButtonListener != null) {
            mNegativeButtonListener!!.onClick(this, DialogInterface.BUTTON_NEGATIVE)
        }
        if (v.id == R.id.custom_dialog_btn_neutral) if (mNeutralButtonListener != null) {
            mNeutralButtonListener!!.onClick(this, DialogInterface.BUTTON_NEUTRAL)
        }
    }
    private var mDensity = 0f
    /**
     * Inset in dp taken off the dialog width in init; it stays 0 in the Activity constructor, so
     * that dialog spans the full smaller screen dimension.
     */
    private var mWindowShrinkWidth = 0
    private var mMsgContentHeight = 0

    private lateinit var mContext: Context

    /**
     * Sets mTheme and mContext before init, because init reads both to pick the theme and measure
     * the screen.
     */
    constructor(context: Activity, theme: Int) : super(context, theme) {
        mTheme = theme
        mContext = context
        init()
    }

    /**
     * Uses an 80 dp width inset, unlike the themed constructor.
     */
    constructor(context: Context) : super(context) {
        mContext = context
        mWindowShrinkWidth = 80
        mMsgContentHeight = 130
        init()
    }

    /**
     * Dismisses on a Home key-up so the dialog and its tag entry do not outlive the screen.
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_HOME) {
            dismiss()
        }
        return super.onKeyUp(keyCode, event)
    }

    private fun init() {
        if (mTheme != -1) {
            context.setTheme(mTheme)
        } else {
            context.setTheme(R.style.dialog)
        }
        super.setContentView(R.layout.custom_dialog)
        val win = this.window
        win?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)

        val dm = DisplayMetrics()
        try {
            // The cast fails unless the context is an Activity; the exception is swallowed and dm
            // keeps its zeroed fields, which the density fallback below covers.
            val display = (mContext as Activity?)!!.windowManager
            display.defaultDisplay.getMetrics(dm)
        } catch (ignored: Exception) {
        }

        val minDeviceSize = min(dm.widthPixels, dm.heightPixels)

        // Example: a 1080x2340 screen at density 3 with an 80 dp inset gives 1080 - 240 = 840 px
        // of width.
        mDensity = if (dm.density == 0f) 1.5f else dm.density

        val finalWidth = minDeviceSize - (mWindowShrinkWidth * mDensity).toInt()
        val contentLayout: LinearLayout = findViewById(R.id.custom_dialog_root)
        contentLayout.layoutParams.width = finalWidth

        // Every button starts hidden with the shared handler attached; a setter must run for a
        // button to appear.
        findViewById<TextView>(R.id.custom_dialog_btn_confirm).setOnClickListener(mButtonOnClickListener)
        findViewById<TextView>(R.id.custom_dialog_btn_confirm).visibility = View.GONE
        findViewById<TextView>(R.id.custom_dialog_btn_cancel).setOnClickListener(mButtonOnClickListener)
        findViewById<TextView>(R.id.custom_dialog_btn_cancel).visibility = View.GONE
        findViewById<TextView>(R.id.custom_dialog_btn_neutral).setOnClickListener(mButtonOnClickListener)
        findViewById<TextView>(R.id.custom_dialog_btn_neutral).visibility = View.GONE

        setCanceledOnTouchOutside(true)
        // No button is shown yet, so this call only resets text colours; call it again after show
        // to get backgrounds.
        updateTheme()
    }

    override fun setTitle(titleId: Int) {
        findViewById<TextView>(R.id.custom_header_title).setText(titleId)
    }

    override fun setTitle(title: CharSequence?) {
        findViewById<TextView>(R.id.custom_header_title).text = title
    }

    /**
     * Values are pixels and replace the content frame's layout params outright, so earlier margins
     * are lost.
     */
    fun setCustomMargin(leftMargin: Int = 0, topMargin: Int = 0, rightMargin: Int = 0, bottomMargin: Int = 0) {
        val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        lp.topMargin = topMargin
        lp.bottomMargin = bottomMargin
        lp.leftMargin = leftMargin
        lp.rightMargin = rightMargin
        val content = findViewById<FrameLayout>(R.id.custom_dialog_content_layout)
        content.layoutParams = lp
    }

    /**
     * The lambda overloads of setPositiveButton replace the shared handler on the confirm button,
     * so mPositiveButtonListener is not used for that click.
     */
    fun setPositiveButton(text: Int, onClick: CustomDialog.() -> Unit) {
        setPositiveButton(text, -1, onClick)
    }

    fun setPositiveButton(text: Int, textColor: Int, onClick: CustomDialog.() -> Unit) {
        findViewById<TextView>(R.id.custom_dialog_btn_confirm).text = mContext.resources.getString(text)
        findViewById<TextView>(R.id.custom_dialog_btn_confirm).visibility = View.VISIBLE
        // -1 keeps the layout's colour; a later updateTheme resets it to the default tips colour
        // anyway.
        if (textColor != -1) {
            findViewById<TextView>(R.id.custom_dialog_btn_confirm).setTextColor(textColor)
        }
        findViewById<TextView>(R.id.custom_dialog_btn_confirm).setOnClickListener { onClick() }
    }

    fun setPositiveButton(text: Int, listener: OnClickListener) {
        setPositiveButton(text, -1, listener)
    }

    /**
     * Keeps the shared handler on the button and stores the listener, which is then called with
     * BUTTON_POSITIVE.
     */
    fun setPositiveButton(text: Int, textColor: Int, listener: OnClickListener) {
        findViewById<TextView>(R.id.custom_dialog_btn_confirm).text = mContext.resources.getString(text)
        findViewById<TextView>(R.id.custom_dialog_btn_confirm).visibility = View.VISIBLE
        mPositiveButtonListener = listener
        if (textColor != -1) {
            findViewById<TextView>(R.id.custom_dialog_btn_confirm).setTextColor(textColor)
        }
    }

    fun setNegativeButton(text: Int, onClick: CustomDialog.() -> Unit) {
        setNegativeButton(text, -1, onClick)
    }

    /**
     * The negative and neutral lambda overloads wrap the lambda in an OnClickListener, so they go
     * through the shared handler, unlike the positive lambda overloads.
     */
    fun setNegativeButton(text: Int, textColor: Int, onClick: CustomDialog.() -> Unit) {
        setNegativeButton(text, textColor, OnClickListener { _, _ -> onClick() })
    }

    fun setNegativeButton(text: Int, listener: OnClickListener) {
        setNegativeButton(text, -1, listener)
    }

    fun setNegativeButton(text: Int, textColor: Int, listener: OnClickListener) {
        findViewById<TextView>(R.id.custom_dialog_btn_cancel).text = mContext.resources.getString(text)
        findViewById<TextView>(R.id.custom_dialog_btn_cancel).visibility = View.VISIBLE
        if (textColor != -1) {
            findViewById<TextView>(R.id.custom_dialog_btn_cancel).setTextColor(textColor)
        }
        mNegativeButtonListener = listener
    }

    fun setNeutralButton(text: Int, click: CustomDialog.() -> Unit) {
        setNeutralButton(text, -1, OnClickListener { _, _ -> click() })
    }

    fun setNeutralButton(text: Int, textColor: Int, listener: OnClickListener) {
        findViewById<TextView>(R.id.custom_dialog_btn_neutral).text = mContext.resources.getString(text)
        findViewById<TextView>(R.id.custom_dialog_btn_neutral).visibility = View.VISIBLE
        if (textColor != -1) {
            findViewById<TextView>(R.id.custom_dialog_btn_neutral).setTextColor(textColor)
        }
        mNeutralButtonListener = listener
    }

    /**
     * The disabled state is also shown by switching to the 30 colour variant.
     */
    fun setPositiveButtonEnable(enabled: Boolean) {
        val btn = findViewById<TextView>(R.id.custom_dialog_btn_confirm)
        btn.isEnabled = enabled
        findViewById<TextView>(R.id.custom_dialog_btn_confirm).setTextColor(if (enabled) mContext.resources.getColor(R.color.tips_text_color) else mContext.resources.getColor(R.color.tips_text_color_30))
    }

    /**
     * Inflating with a null parent drops the root's own layout params; the view gets MATCH_PARENT
     * width and WRAP_CONTENT height instead.
     */
    fun addContentView(layoutResID: Int) {
        val v = layoutInflater.inflate(layoutResID, null)
        addContentView(v)
    }

    fun addContentView(view: View) {
        addContentView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
    }

    /**
     * The frame is made visible first; each call appends another child rather than replacing one,
     * while mContentView keeps only the latest view.
     */
    fun addContentView(view: View, lp: FrameLayout.LayoutParams) {
        findViewById<FrameLayout>(R.id.custom_dialog_content_layout).visibility = View.VISIBLE
        mContentView = view
        findViewById<FrameLayout>(R.id.custom_dialog_content_layout).addView(view, lp)
    }

    /**
     * Dims the latest shown dialog only when isDimSetting is true.
     */
    fun updateTheme() {
        val currentDialog = if (isDimSetting) {
            mTopDialog
        } else null
        currentDialog?.window?.setDimAmount(0.5f)

        // isShown is false until the window is visible, so before show none of these branches run.
        if (findViewById<TextView>(R.id.custom_dialog_btn_cancel).isShown && !findViewById<TextView>(R.id.custom_dialog_btn_confirm).isShown) {
            findViewById<TextView>(R.id.custom_dialog_btn_cancel).setBackgroundResource(R.drawable.dialog_common_bar)
        }

        if (!findViewById<TextView>(R.id.custom_dialog_btn_cancel).isShown && findViewById<TextView>(R.id.custom_dialog_btn_confirm).isShown) {
            findViewById<TextView>(R.id.custom_dialog_btn_confirm).setBackgroundResource(R.drawable.dialog_common_bar)
        }

        // The later blocks override the earlier ones: with both buttons shown, cancel gets the
        // left bar and confirm the right; with one button shown, that button ends with the left
        // bar.
        if (findViewById<TextView>(R.id.custom_dialog_btn_cancel).isShown && findViewById<TextView>(R.id.custom_dialog_btn_confirm).isShown) {
            findViewById<TextView>(R.id.custom_dialog_btn_cancel).setBackgroundResource(R.drawable.dialog_common_bar_left)
            findViewById<TextView>(R.id.custom_dialog_btn_confirm).setBackgroundResource(R.drawable.dialog_common_bar_right)
        }

        if (findViewById<TextView>(R.id.custom_dialog_btn_cancel).isShown && findViewById<TextView>(R.id.custom_dialog_btn_confirm).isShown) {
            findViewById<TextView>(R.id.custom_dialog_btn_cancel).setBackgroundResource(R.drawable.dialog_common_bar_left)
            findViewById<TextView>(R.id.custom_dialog_btn_confirm).setBackgroundResource(R.drawable.dialog_common_bar_right)
        }

        if (!findViewById<TextView>(R.id.custom_dialog_btn_cancel).isShown && findViewById<TextView>(R.id.custom_dialog_btn_confirm).isShown) {
            findViewById<TextView>(R.id.custom_dialog_btn_confirm).setBackgroundResource(R.drawable.dialog_common_bar_left)
        }

        if (findViewById<TextView>(R.id.custom_dialog_btn_cancel).isShown && !findViewById<TextView>(R.id.custom_dialog_btn_confirm).isShown) {
            findViewById<TextView>(R.id.custom_dialog_btn_cancel).setBackgroundResource(R.drawable.dialog_common_bar_left)
        }

        // Runs last and overwrites any custom colour given to the button setters.
        findViewById<TextView>(R.id.custom_dialog_btn_confirm).setTextColor(context.resources.getColor(R.color.tips_text_color))
        findViewById<TextView>(R.id.custom_dialog_btn_cancel).setTextColor(context.resources.getColor(R.color.tips_text_color))
        findViewById<TextView>(R.id.custom_dialog_btn_neutral).setTextColor(context.resources.getColor(R.color.tips_text_color))
    }

    /**
     * The tag is checked against every dialog shown through showOnce; a match returns without
     * showing. The tag is added before show and removed if show throws, so a failed attempt does
     * not block later ones.
     */
    fun showOnce(tag: String) {
        mTag = tag
        if (mDialogTags.contains(mTag)) {
            return
        }
        try {
            mDialogTags.add(mTag)
            show()
        } catch (e: Exception) {
            mDialogTags.remove(tag)
            e.printStackTrace()
        }
    }

    /**
     * Hides the header when no title was set, so an untitled dialog shows no empty bar.
     */
    override fun show() {
        mTopDialog = this
        if (TextUtils.isEmpty(findViewById<TextView>(R.id.custom_header_title).text)) {
            findViewById<TextView>(R.id.custom_header_title).visibility = View.GONE
        }
        super.show()
    }

    /**
     * Frees the tag for the next showOnce, and swallows errors from dismissing a window that is
     * already gone. mTopDialog is cleared even if it points to another dialog.
     */
    override fun dismiss() {
        if (!TextUtils.isEmpty(mTag) && mDialogTags.contains(mTag)) {
            mDialogTags.remove(mTag)
        }
        try {
            super.dismiss()
        } catch (ignored: Exception) {
        }
        mTopDialog = null
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // When the flag is true, Back goes through cancel() instead of the default handling.
        if (mCancelDisableBackEnable) {
            cancel()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Shared by every instance in the process; mTopDialog keeps the latest shown dialog, and
     * through it its context, reachable until a dismiss clears it.
     */
    companion object {
        private var mTopDialog: CustomDialog? = null
        private val mDialogTags = HashSet<String>()
    }
}
