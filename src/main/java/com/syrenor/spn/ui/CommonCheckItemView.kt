/*
 * Settings row with a label, an optional value text and a check icon, whose checked state is
 * stored as the icon's selected flag rather than in a field. The XML constructor reads the label
 * and value from attributes, inflates the row layout and then fills in the texts. Inflation must
 * come first, because every setter and the checkState property look their view up by ID. The theme
 * method swaps in the day background and check drawables.
 */
package com.syrenor.spn.ui

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.download.ytb.start.R

class CommonCheckItemView : FrameLayout {

    var checkState: Boolean
        get() = findViewById<ImageView>(R.id.common_check_check_iv).isSelected
        set(state) {
            findViewById<ImageView>(R.id.common_check_check_iv).isSelected = state
        }

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(
        context,
        attrs
    ) {
        // Label and value come from the entries at indices 1 and 3 of the SettingItemView
        // styleable; the array is recycled once both strings have been read.
        val typedArray = context.obtainStyledAttributes(attrs, com.syrenor.spn.R.styleable.SettingItemView)
        val laber = typedArray.getString(1)
        val value = typedArray.getString(3)
        typedArray.recycle()
        init()
        setLaber(laber)
        setValue(value)
    }

    private fun init() {
        View.inflate(context, browser.privatebrowser.webbrowser.videodownloader.R.layout.common_check_item_view, this)
    }

    fun onThemeChanged() {
        setBackgroundResource(browser.privatebrowser.webbrowser.videodownloader.R.drawable.common_bg_selector_day)
        findViewById<ImageView>(R.id.common_check_check_iv).setImageResource(browser.privatebrowser.webbrowser.videodownloader.R.drawable.common_check_selector_day_new)
    }

    fun setLaber(laber: String?) {
        (findViewById<View>(R.id.common_check_laber_tv) as TextView).text = laber
    }

    /**
     * Null or empty text hides the value view; anything else shows it with that text.
     */
    fun setValue(value: String?) {
        if (!TextUtils.isEmpty(value)) {
            (findViewById<View>(R.id.common_check_value_tv) as TextView).visibility = VISIBLE
            (findViewById<View>(R.id.common_check_value_tv) as TextView).text = value
        } else {
            (findViewById<View>(R.id.common_check_value_tv) as TextView).visibility = GONE
        }
    }

    fun setCheckVisibility(visibility: Int) {
        findViewById<ImageView>(R.id.common_check_check_iv).visibility = visibility
    }
}
