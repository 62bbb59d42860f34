/*
 * Shows a settings row with a label, an optional description, a toggle image and a divider from an
 * inflated layout. The constructor reads the label and description from SettingItemView
 * attributes, then applies fixed colors and the toggle drawable. The on/off state is kept only in
 * the toggle image's selected flag and is read and written through toggleState.
 */
package com.syrenor.spn.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import browser.privatebrowser.webbrowser.videodownloader.R

import com.syrenor.base.util.ColorUtil

class CommonToggleItemView : RelativeLayout {


    /**
     * Only this XML-style constructor exists, and inflation must happen before any findViewById
     * lookup below.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        View.inflate(context, R.layout.common_toggle_item_view, this)
        val a = context.obtainStyledAttributes(attrs, R.styleable.SettingItemView)
        // label and description attributes of SettingItemView
        val laber = a.getString(1)
        val desc = a.getString(0)
        a.recycle()
        setLaber(laber)
        setDesc(desc)
        initTheme()
    }

    fun setLaber(laber: String?) {
        findViewById<TextView>(R.id.common_toggle_laber_tv).text = laber
    }

    fun setDesc(desc: String?) {
        // A null or empty description hides the view with GONE, so the row shows no blank line.
        if(!TextUtils.isEmpty(desc)) {
            findViewById<TextView>(R.id.common_toggle_desc_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.common_toggle_desc_tv).text = desc
        } else {
            findViewById<TextView>(R.id.common_toggle_desc_tv).visibility = View.GONE
        }
    }

    private fun initTheme() {
        findViewById<TextView>(R.id.common_toggle_laber_tv).setTextColor(ColorUtil.G1[0])
        findViewById<TextView>(R.id.common_toggle_desc_tv).setTextColor(ColorUtil.G3[0])
        findViewById<View>(R.id.common_toggle_line).setBackgroundColor(ColorUtil.G10[0])
        findViewById<ImageView>(R.id.common_toggle_toggle_iv).setImageResource(R.drawable.common_toggle_selector_day_new)
    }

    fun hideDivider() {
        // Uses INVISIBLE, unlike the forward row's GONE, so the divider's space stays in the
        // layout.
        findViewById<View>(R.id.common_toggle_line).visibility = View.INVISIBLE
    }


    /**
     * No backing field: reads and writes go straight to the image view's selected flag, so there
     * is no separate value to keep in sync.
     */
    var toggleState: Boolean
        get() = findViewById<ImageView>(R.id.common_toggle_toggle_iv).isSelected()
        set(value) {
            findViewById<ImageView>(R.id.common_toggle_toggle_iv).isSelected = value
        }


}
