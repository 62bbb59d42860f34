/*
 * Shows the about screen. The title is the about label followed by the app name, a label shows the
 * version from SystemInfo, and the logo, license and privacy views send their clicks to onClick.
 */
package com.syrenor.spn.activity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.syrenor.spn.SystemInfo
import com.syrenor.spn.TxActivity
import com.syrenor.spn.ui.TitleLayout

class SpnAboutActivity : TxActivity(), View.OnClickListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(browser.privatebrowser.webbrowser.videodownloader.R.layout.activity_setting_about)
        findViewById<TitleLayout>(com.download.ytb.start.R.id.title_bar).apply {
            setTitle(resources.getString(com.syrenor.videoplayer.R.string.setting_about) + resources.getString(com.syrenor.videoplayer.R.string.app_name))
            setBackClickListener{ finish() }
        }
        // This activity is the click listener for the logo, license and privacy views.
        findViewById<ImageView>(com.download.ytb.start.R.id.setting_about_logo_iv).setOnClickListener(this)
        findViewById<TextView>(com.download.ytb.start.R.id.setting_about_version_tv).text =
            "版本" +  SystemInfo.versionName
        findViewById<TextView>(com.download.ytb.start.R.id.setting_about_license_view).setOnClickListener(this)
        findViewById<TextView>(com.download.ytb.start.R.id.setting_about_privacy_view).setOnClickListener(this)
    }

    override fun onClick(v: View) {
        // Only the logo id has a branch, and its body is empty, so none of the three registered
        // clicks changes anything.
        when (v.id) {
            com.download.ytb.start.R.id.setting_about_logo_iv -> {
            }
        }
    }

}
