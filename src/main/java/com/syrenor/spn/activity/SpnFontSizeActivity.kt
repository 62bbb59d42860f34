/*
 * Lets the user choose the web font size with a seek bar and previews it on a demo text. Stored
 * preference values 90 to 180, in steps of 10, map to seek bar progress 0 to 9, a label of 10% to
 * 100% and a preview of 13 to 22 sp. The listener updates the label and preview while the user
 * drags and swaps the thumb drawable on touch. It writes the preference only when the drag stops.
 */
package com.syrenor.spn.activity

import android.os.Bundle
import android.util.TypedValue
import android.widget.SeekBar
import android.widget.TextView
import com.syrenor.spn.TxActivity
import com.syrenor.spn.settings.MainPreference
import com.syrenor.spn.ui.TitleLayout

class SpnFontSizeActivity : TxActivity() {

    companion object {
        /**
         * This is the preference value at progress 0; each step of progress adds 10 to it.
         */
        private val FONT_SIZE_BASE_PROGRESS = 90
        /**
         * This is the highest progress, giving ten steps from 0 to 9.
         */
        private val FONT_SIZE_MAX_PROGRESS = 9
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(browser.privatebrowser.webbrowser.videodownloader.R.layout.activity_setting_font_size)
        findViewById<TitleLayout>(com.download.ytb.start.R.id.title_bar).apply {
            setTitle(resources.getString(com.syrenor.videoplayer.R.string.setting_font))
            setBackClickListener { finish() }
        }
        // A preference of 110 gives 110 / 10 + 4 = 15 sp, the same size onProgressChanged gives
        // for progress 2.
        findViewById<TextView>(com.download.ytb.start.R.id.font_demo_text_tv).setTextSize(
            TypedValue.COMPLEX_UNIT_SP,
            (MainPreference.getWebFontSize() / 10f + 4)
        )
        findViewById<SeekBar>(com.download.ytb.start.R.id.font_adjust_seekbar).max = FONT_SIZE_MAX_PROGRESS
        // Integer division maps 110 to progress 2, and a value between steps, such as 105, rounds
        // down to 1.
        findViewById<SeekBar>(com.download.ytb.start.R.id.font_adjust_seekbar).progress =
            (MainPreference.getWebFontSize() - FONT_SIZE_BASE_PROGRESS) / 10
        findViewById<SeekBar>(com.download.ytb.start.R.id.font_adjust_seekbar).thumb =
            getDrawable(browser.privatebrowser.webbrowser.videodownloader.R.drawable.abc_slider_d)
        val progressValue = (MainPreference.getWebFontSize() - FONT_SIZE_BASE_PROGRESS + 10).toString() + "%"
        findViewById<TextView>(com.download.ytb.start.R.id.font_setting_seek_bar_value).text = progressValue
        // A preference of 100 (progress 1) shows 20% and the default label.
        if (MainPreference.getWebFontSize() - FONT_SIZE_BASE_PROGRESS + 10 == 20) {
            findViewById<TextView>(com.download.ytb.start.R.id.font_default_laber_tv)
                .setText(com.syrenor.videoplayer.R.string.setting_font_size_default)
        } else {
            findViewById<TextView>(com.download.ytb.start.R.id.font_default_laber_tv)
                .setText(com.syrenor.videoplayer.R.string.setting_font_size)
        }
        findViewById<SeekBar>(com.download.ytb.start.R.id.font_adjust_seekbar).setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress 2 shows 30%, which matches the initial label for a preference of 110.
                val progressValue = (10 * (progress + 1)).toString() + "%"
                findViewById<TextView>(com.download.ytb.start.R.id.font_setting_seek_bar_value).text = progressValue
                if (progress + 1 == 2) {
                    findViewById<TextView>(com.download.ytb.start.R.id.font_default_laber_tv)
                        .setText(com.syrenor.videoplayer.R.string.setting_font_size_default)
                } else {
                    findViewById<TextView>(com.download.ytb.start.R.id.font_default_laber_tv)
                        .setText(com.syrenor.videoplayer.R.string.setting_font_size)
                }
                findViewById<TextView>(com.download.ytb.start.R.id.font_demo_text_tv).setTextSize(
                    TypedValue.COMPLEX_UNIT_SP,
                    ((FONT_SIZE_BASE_PROGRESS / 10) + (progress) + 4).toFloat()
                )
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                findViewById<SeekBar>(com.download.ytb.start.R.id.font_adjust_seekbar).thumb =
                    getDrawable(browser.privatebrowser.webbrowser.videodownloader.R.drawable.abc_slider_press_d)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                findViewById<SeekBar>(com.download.ytb.start.R.id.font_adjust_seekbar).thumb = getDrawable(browser.privatebrowser.webbrowser.videodownloader.R.drawable.abc_slider_d)
                // The preference is written only here, so only a finished drag changes it; for
                // example, progress 3 stores 120.
                MainPreference.setWebFontSize(FONT_SIZE_BASE_PROGRESS + findViewById<SeekBar>(com.download.ytb.start.R.id.font_adjust_seekbar).progress * 10)
            }

        })
    }

    override fun onResume() {
        super.onResume()
        findViewById<SeekBar>(com.download.ytb.start.R.id.font_adjust_seekbar).requestLayout()
    }
}
