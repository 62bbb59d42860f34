/*
 * Custom FrameLayout that inflates the toast_hint_playlist layout into itself and keeps references
 * to its text and icon views. All four constructors funnel into init, so the setters behave the
 * same whether the view is created in code or from XML.
 */
package com.download.ytb.musicplayer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import browser.privatebrowser.webbrowser.videodownloader.R

class ToastView : FrameLayout {
    private var toastText: TextView? = null
    private var toastIcon: ImageView? = null

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(context)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyle, defStyleRes) {
        init(context)
    }

    private fun init(context: Context) {
        addView(View.inflate(context, R.layout.toast_hint_playlist, null))
        // The ids come from a different R class than the layout; if either id is missing from the
        // inflated layout, the field stays null and its setters throw through !!.
        toastText = findViewById(com.download.ytb.start.R.id.tv_title_toast_playlist)
        toastIcon = findViewById(com.download.ytb.start.R.id.iv_icon_toast_playlist)
    }

    fun setText(text: String) {
        toastText!!.text = text
    }

    /**
     * Expects a drawable resource id.
     */
    fun setIcon(i: Int) {
        toastIcon!!.setImageResource(i)
    }

    /**
     * Assigning textSize uses TextView.setTextSize(float), so 14 means 14sp.
     */
    fun setTextSize(i: Int) {
        toastText!!.textSize = i.toFloat()
    }

    /**
     * Despite the name, this passes an ARGB color value as TextView.setTextColor(int) expects, so
     * a color resource id must be resolved first.
     */
    fun setTextColor(colorID: Int) {
        toastText!!.setTextColor(colorID)
    }
}
