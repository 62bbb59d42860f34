/*
 * A screen of five checkboxes and a confirm button. Confirm reads each box at that moment and
 * calls the matching BrowserCleanHelper step for each ticked one, always in the same order:
 * history, cache, passwords, cookies, input. Afterwards it shows a done toast and closes; nothing
 * is saved between visits.
 */
package com.syrenor.spn.activity

import android.os.Bundle
import android.widget.CheckBox
import browser.privatebrowser.webbrowser.videodownloader.R
import com.syrenor.spn.BrowserCleanHelper
import com.syrenor.spn.TxActivity
import com.syrenor.spn.ui.TitleLayout
import com.syrenor.spn.ui.ToastUtil

/**
 * Clears the browsing traces that are ticked: history, cache, saved passwords, cookies and input
 * records.
 */
class SpnClearTraceActivity : TxActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spn_clear_trace)
        val titleLayout = findViewById<TitleLayout>(R.id.title_bar)
        titleLayout.setTitle(getString(R.string.clear_trace_title))
        titleLayout.setBackClickListener { finish() }
        findViewById<android.view.View>(R.id.clear_trace_confirm).setOnClickListener { clear() }
    }

    /**
     * Each box is looked up again when confirm is pressed, so its current state counts. With no
     * box ticked nothing is cleared, yet the toast still shows and the screen still closes.
     */
    private fun clear() {
        if (findViewById<CheckBox>(R.id.clear_trace_history).isChecked) {
            BrowserCleanHelper.clearHistoryRecord(this)
        }
        if (findViewById<CheckBox>(R.id.clear_trace_cache).isChecked) {
            BrowserCleanHelper.clearCacheFile()
        }
        if (findViewById<CheckBox>(R.id.clear_trace_password).isChecked) {
            BrowserCleanHelper.clearAccountPwd(this)
        }
        if (findViewById<CheckBox>(R.id.clear_trace_cookies).isChecked) {
            BrowserCleanHelper.clearCookies()
        }
        if (findViewById<CheckBox>(R.id.clear_trace_input).isChecked) {
            BrowserCleanHelper.clearInputRecord()
        }
        ToastUtil.show(this, getString(R.string.clear_trace_done))
        finish()
    }
}
