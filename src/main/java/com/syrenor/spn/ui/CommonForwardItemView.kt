/*
 * Shows a settings row with a label, an optional value or highlight text, a forward arrow and a
 * divider, all inside an inflated layout. The constructor reads the label and value from
 * SettingItemView attributes, sends the value through rawValue, hides the highlight and applies
 * fixed colors and drawables. rawValue and setHighlight both change the value view's visibility,
 * so whichever runs last decides whether the value or the highlight shows. The stored rawValue is
 * reused on configuration changes to refresh the value text.
 */
package com.syrenor.spn.ui

import android.content.Context
import android.content.res.Configuration
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import browser.privatebrowser.webbrowser.videodownloader.R

import com.syrenor.base.util.ColorUtil
import com.syrenor.base.util.StringUtil

class CommonForwardItemView : FrameLayout {


    /**
     * Only this two-argument constructor exists, so the view can be built from XML but not in code
     * from a context alone.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // Inflating into this view must come first, because every later findViewById call looks up
        // children of that layout.
        View.inflate(context, R.layout.common_forward_item_view, this)
        val a = getContext().obtainStyledAttributes(attrs, R.styleable.SettingItemView)
        // label and value attributes of SettingItemView
        val laber = a.getString(1)
        val value = a.getString(3)
        a.recycle()
        setLaber(laber)
        // Assigning through the property runs its setter; if the attribute is absent the value
        // stays null, equals the initial null, and the setter returns without touching the value
        // view's layout visibility.
        rawValue = value
        findViewById<TextView>(R.id.common_forward_highlight_tv).visibility = View.GONE
        initTheme()
    }

    /**
     * Backing text for the value view; the setter does nothing when the new string equals the
     * current one, and two nulls count as equal.
     */
    var rawValue: String? = null
        set(value) {
            if(!TextUtils.equals(value, field )) {
                field = value
                if (!TextUtils.isEmpty(value)) {
                    // Kept INVISIBLE rather than GONE while the text is set, so the view still
                    // takes layout space until the posted update runs.
                    findViewById<TextView>(R.id.common_forward_value_tv).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.common_forward_value_tv).text = field
                    // The posted block runs later on the UI thread and reads rawValue at that
                    // time, so if the value changes again before it runs, the latest value is
                    // used.
                    post {
                        StringUtil.updateTextValue(findViewById(R.id.common_forward_value_tv), rawValue)
                    }
                } else {
                    findViewById<TextView>(R.id.common_forward_value_tv).visibility = View.GONE
                }
            }
        }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reapplies the stored value after a configuration change; any exception from the update
        // is printed and swallowed so the change still completes.
        try {
            val value = rawValue
            if (!TextUtils.isEmpty(value)) {
                StringUtil.updateTextValue(findViewById(R.id.common_forward_value_tv), value)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setLaber(laber: String?) {
        findViewById<TextView>(R.id.common_forward_laber_tv).text = laber
    }

    /**
     * Non-empty text replaces the value with the highlight; empty text makes the value view
     * VISIBLE again whether or not rawValue is empty.
     */
    fun setHighlight(highlight: String) {
        if(!TextUtils.isEmpty(highlight)) {
            findViewById<TextView>(R.id.common_forward_value_tv).visibility = View.GONE
            findViewById<TextView>(R.id.common_forward_highlight_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.common_forward_highlight_tv).text = highlight
        } else {
            findViewById<TextView>(R.id.common_forward_value_tv).visibility = View.VISIBLE
            findViewById<TextView>(R.id.common_forward_highlight_tv).visibility = View.GONE
        }
    }

    fun setForwardVisibility(visibility: Int) {
        findViewById<ImageView>(R.id.common_forward_arrow_iv).visibility = visibility
    }

    private fun initTheme() {
        findViewById<TextView>(R.id.common_forward_laber_tv).setTextColor(ColorUtil.G1[0])
        findViewById<TextView>(R.id.common_forward_value_tv).setTextColor(ColorUtil.G3[0])
        findViewById<TextView>(R.id.common_forward_highlight_tv).setTextColor(ColorUtil.G5[0])
        findViewById<View>(R.id.common_forward_line).setBackgroundColor(ColorUtil.G10[0])
        findViewById<TextView>(R.id.common_forward_highlight_tv).setBackgroundResource(R.drawable.common_item_highlight_bg_day)
        findViewById<ImageView>(R.id.common_forward_arrow_iv).setImageResource(R.drawable.abc_common_next_d)
    }

    fun hideDivider() {
        // GONE also removes the divider's space.
        findViewById<View>(R.id.common_forward_line).visibility = View.GONE
    }
}
