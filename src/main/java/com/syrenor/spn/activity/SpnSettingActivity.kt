/*
 * Builds the app's settings screen from a shared preference object and keeps each switch row and
 * the stored value in step. onCreate reads every toggle's start state from MainPreference and
 * routes all row clicks to this activity's onClick. onClick either flips a setting, or opens a
 * sub-screen while logging an analytics event. Values changed on other screens come back two ways:
 * the download folder through onActivityResult, and the search engine label through a re-read in
 * onResume. Seven quick taps on the title open a separate settings screen.
 */
package com.syrenor.spn.activity

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import browser.privatebrowser.webbrowser.videodownloader.R
import com.syrenor.base.util.StringUtil
import com.syrenor.spn.DottingUtil
import com.syrenor.spn.TxActivity
import com.syrenor.spn.settings.MainPreference
import com.syrenor.spn.ui.CommonForwardItemView
import com.syrenor.spn.ui.CommonToggleItemView
import com.syrenor.spn.ui.TitleLayout
import com.syrenor.spn.ui.ToastUtil
import com.download.ytb.my.WebFeedBackActivity
import com.download.ytb.start.SettingActivity

class SpnSettingActivity : TxActivity(), View.OnClickListener {

    /**
     * Holds the MainPreference singleton itself, assigned at the top of onCreate, so it must not
     * be read before onCreate runs.
     */
    private lateinit var mSettings: MainPreference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSettings = MainPreference
        setContentView(R.layout.activity_setting_common)
        // The title bar is looked up again for each call. Its title tap feeds the rapid-tap
        // counter rather than doing anything on a single tap.
        findViewById<TitleLayout>(R.id.title_bar).setTitle(resources.getString(com.syrenor.videoplayer.R.string.setting))
        findViewById<TitleLayout>(R.id.title_bar).setBackClickListener { this@SpnSettingActivity.finish() }
        findViewById<TitleLayout>(R.id.title_bar).setTitleClickListener {
            // hidden settings.
            dealContinuousClickOpenSelfSettings()
        }

        // The font and clear-trace rows hide their forward arrow but still act as links: onClick
        // opens a screen for each.
        findViewById<CommonForwardItemView>(R.id.setting_font_view).setForwardVisibility(View.GONE)
        findViewById<CommonForwardItemView>(R.id.setting_font_view).hideDivider()
        findViewById<CommonForwardItemView>(R.id.setting_font_view).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.setting_download_view).setOnClickListener(this)

        // Every toggle starts from its stored preference. onClick later flips the view's own state
        // and writes that back, so the two stay equal only because they start equal here.
        findViewById<CommonToggleItemView>(R.id.setting_restore_page_view).toggleState = mSettings.restoreLastUnclosedTabs
        findViewById<CommonToggleItemView>(R.id.setting_restore_page_view).setOnClickListener(this)
        // This row is hidden, so its onClick branch is not reached by tapping in this layout.
        findViewById<CommonToggleItemView>(R.id.setting_restore_page_view).visibility = View.GONE

        findViewById<CommonToggleItemView>(R.id.setting_gesture_switch_view).toggleState = mSettings.isGestureSwitchOn
        findViewById<CommonToggleItemView>(R.id.setting_gesture_switch_view).setOnClickListener(this)
        findViewById<CommonToggleItemView>(R.id.setting_gesture_switch_view).hideDivider()


        findViewById<CommonToggleItemView>(R.id.setting_bottom_discolor_follow_webpage).toggleState = mSettings.autoDiscolorFollowWebpage
        findViewById<CommonToggleItemView>(R.id.setting_bottom_discolor_follow_webpage).setOnClickListener(this)
        findViewById<CommonToggleItemView>(R.id.setting_bottom_discolor_follow_webpage).hideDivider()

        findViewById<CommonToggleItemView>(R.id.setting_bottom_collapse_switch_view).toggleState = mSettings.autoCollapseBottomBar
        findViewById<CommonToggleItemView>(R.id.setting_bottom_collapse_switch_view).setOnClickListener(this)
        findViewById<CommonToggleItemView>(R.id.setting_bottom_collapse_switch_view).hideDivider()


        findViewById<CommonForwardItemView>(R.id.setting_clear_trace_view).setForwardVisibility(View.GONE)
        findViewById<CommonForwardItemView>(R.id.setting_clear_trace_view).hideDivider()
        findViewById<CommonForwardItemView>(R.id.setting_clear_trace_view).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.setting_search_engine_view).setOnClickListener(this)

        findViewById<CommonToggleItemView>(R.id.setting_ad_filter_view).toggleState = mSettings.isUserAdBlockCloudSettingOpen
        findViewById<CommonToggleItemView>(R.id.setting_ad_filter_view).setOnClickListener(this)
        findViewById<CommonToggleItemView>(R.id.setting_ad_filter_view).hideDivider()

        findViewById<CommonToggleItemView>(R.id.setting_search_history_view).toggleState = mSettings.searchHistory
        findViewById<CommonToggleItemView>(R.id.setting_search_history_view).setOnClickListener(this)
        findViewById<CommonToggleItemView>(R.id.setting_search_history_view).hideDivider()

        findViewById<RelativeLayout>(R.id.setting_user_login_view).setOnClickListener(this)
        findViewById<TextView>(R.id.setting_about).setOnClickListener(this)
        findViewById<TextView>(R.id.Privacy).setOnClickListener(this)
        findViewById<CommonToggleItemView>(R.id.setting_set_default_browser).setOnClickListener(this)
        findViewById<TextView>(R.id.setting_use_help).setOnClickListener(this)

        // The default folder is written through post, so it runs after onCreate returns.
        // onActivityResult later overwrites the same TextView with the folder the user picks.
        findViewById<TextView>(R.id.setting_download_tips_tv).post({ StringUtil.updateTextValue(findViewById<TextView>(R.id.setting_download_tips_tv), MainPreference.getDefaultDownloadDir()) })

        // Records one "show" event each time the activity is created, including re-creation.
        DottingUtil.onEvent(this, "sdj_settings", "show", "settings")
    }

    /**
     * Timestamps of recent title taps, oldest first, kept to at most seven entries.
     */
    private val hitList = ArrayList<Long>()

    /**
     * Works as a sliding window: each tap appends the current time and drops the oldest entry past
     * seven. When seven taps span under 2600 ms, SettingActivity opens. Example: taps at 0, 400,
     * 800, 1200, 1600, 2000 and 2400 ms give a span of 2400, so it opens. If the last tap came at
     * 2700 instead, the span is 2700 and nothing happens until a later tap narrows the window.
     */
    private fun dealContinuousClickOpenSelfSettings() {
        hitList.add(System.currentTimeMillis())
        if (hitList.size > 7) {
            hitList.removeAt(0);
        }

        if (hitList.size == 7 && hitList[6] - hitList[0] < 2600) {
            // Clearing first means the next opening needs seven fresh taps, not just one more. Any
            // exception from starting the screen is swallowed, so a failed launch is silent.
            hitList.clear();
            try {
                this@SpnSettingActivity.startActivity(Intent(this@SpnSettingActivity, SettingActivity::class.java))
            } catch (e: Exception) {
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume so a search engine chosen in SpnSearchEngineActivity shows here
        // on return. That screen is started without a result callback.
        findViewById<TextView>(R.id.setting_search_engine_tips).setText(MainPreference.getSearchEngineType().nameResId)
    }

    /**
     * Dispatches on view id. Toggle branches invert the view's current state, show it, then
     * persist it. Link branches log a click event and start another activity. Ids with no branch
     * here do nothing when clicked.
     */
    override fun onClick(v: View) {
        when (v.getId()) {
            R.id.setting_font_view -> {
                DottingUtil.onEvent(this@SpnSettingActivity, "sdj_settings", "click", "settings", "fontsettings")
                startActivity(Intent(this@SpnSettingActivity, SpnFontSizeActivity::class.java))
            }
            R.id.setting_download_view -> {
                DottingUtil.onEvent(this@SpnSettingActivity, "sdj_settings", "click", "settings", "downloadfiles")
                // If external storage is not mounted, the folder picker is never opened and only a
                // toast is shown.
                if (Environment.MEDIA_MOUNTED != Environment.getExternalStorageState()) {
                    ToastUtil.show(this@SpnSettingActivity, com.syrenor.videoplayer.R.string.download_no_sdcard)
                } else {
                    var intent = Intent(this@SpnSettingActivity, SpnPathSelectActivity::class.java)
                    intent.putExtra("changeDir", true)
                    intent.putExtra("defaultDirSetting", true)

                    // Request code 4 must match the check in onActivityResult, or the chosen
                    // folder will not be shown.
                    startActivityForResult(intent, 4)
                }
            }
            R.id.setting_restore_page_view -> {
                // The new value comes from the view, not the preference, and is written to both
                // before the event label is chosen.
                var isOn = !findViewById<CommonToggleItemView>(R.id.setting_restore_page_view).toggleState
                findViewById<CommonToggleItemView>(R.id.setting_restore_page_view).toggleState = isOn
                mSettings.restoreLastUnclosedTabs = (isOn)
                if (isOn) {
                    DottingUtil.onEvent(this@SpnSettingActivity, "sdj_settings", "click", "settings", "launchrecover_on")
                } else {
                    DottingUtil.onEvent(this@SpnSettingActivity, "sdj_settings", "click", "settings", "launchrecover_off")
                }
            }
            R.id.setting_gesture_switch_view -> {
                var isOn = !findViewById<CommonToggleItemView>(R.id.setting_gesture_switch_view).toggleState
                findViewById<CommonToggleItemView>(R.id.setting_gesture_switch_view).toggleState = isOn
                mSettings.isGestureSwitchOn = (isOn)

            }
            R.id.setting_search_engine_view -> {
                DottingUtil.onEvent(this@SpnSettingActivity, "sdj_settings", "click", "settings", "searchlist")
                startActivity(Intent(this@SpnSettingActivity, SpnSearchEngineActivity::class.java))
            }
            R.id.setting_ad_filter_view -> {
                var isOn = !findViewById<CommonToggleItemView>(R.id.setting_ad_filter_view).toggleState
                findViewById<CommonToggleItemView>(R.id.setting_ad_filter_view).toggleState = isOn
                mSettings.isUserAdBlockCloudSettingOpen = (isOn)


            }
            R.id.setting_search_history_view -> {
                var isOn = !findViewById<CommonToggleItemView>(R.id.setting_search_history_view).toggleState
                findViewById<CommonToggleItemView>(R.id.setting_search_history_view).toggleState = isOn
                mSettings.searchHistory = (isOn)
                if (isOn) {
                    DottingUtil.onEvent(this@SpnSettingActivity, "sdj_settings", "click", "settings", "history_on")
                } else {
                    DottingUtil.onEvent(this@SpnSettingActivity, "sdj_settings", "click", "settings", "history_off")
                }
            }
            R.id.setting_clear_trace_view -> {
                DottingUtil.onEvent(this@SpnSettingActivity, "sdj_settings", "click", "settings", "cleandata")
                startActivity(Intent(this@SpnSettingActivity, SpnClearTraceActivity::class.java))
            }
            R.id.setting_bottom_collapse_switch_view -> {
                var isOn = !findViewById<CommonToggleItemView>(R.id.setting_bottom_collapse_switch_view).toggleState
                findViewById<CommonToggleItemView>(R.id.setting_bottom_collapse_switch_view).toggleState = isOn
                mSettings.autoCollapseBottomBar = (isOn)
                // The analytics label reflects the state after the flip, so turning the switch on
                // logs the "_on" label.
                var label = if (isOn) "set_auto_close_toolbar_on" else "set_auto_close_toolbar_off"
                DottingUtil.onEvent(this@SpnSettingActivity, "sdj_settings", "click", "settings", label)

            }

            R.id.setting_bottom_discolor_follow_webpage -> {
                var isOn = !findViewById<CommonToggleItemView>(R.id.setting_bottom_discolor_follow_webpage).toggleState
                findViewById<CommonToggleItemView>(R.id.setting_bottom_discolor_follow_webpage).toggleState = isOn
                mSettings.autoDiscolorFollowWebpage = (isOn)
                var label = if (isOn) "set_toolbar_chameleon_on" else "set_toolbar_chameleon_off"
                DottingUtil.onEvent(this@SpnSettingActivity, "sdj_settings", "click", "settings", label)

            }

            // The trailing comma leaves this as a one-id condition list, so only the about row
            // reaches this branch.
            R.id.setting_about,
            -> {
                DottingUtil.onEvent(this@SpnSettingActivity, "sdj_settings", "click", "settings", "about")
                startActivity(Intent(this@SpnSettingActivity, SpnAboutActivity::class.java))
            }

            R.id.Privacy -> {
                // Opens the privacy policy page in an in-app web screen. The page address is
                // passed under the "URL" extra.
                val intent = Intent(this@SpnSettingActivity, WebFeedBackActivity::class.java)
                intent.putExtra("URL", "https://privacy.example/gp/privacy_policy.html")
                startActivity(intent)
            }
        }
    }

    /**
     * Only handles the folder picker's reply. -1 is Activity.RESULT_OK, so a cancelled pick leaves
     * the current label unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result of the download folder picker.
        if (requestCode == 4 && resultCode == -1) {
            // The extra may be missing or data may be null, in which case dir is null and is
            // passed on as is.
            var dir = data?.getStringExtra("key_download_folder_parent_name")
            StringUtil.updateTextValue(findViewById<TextView>(R.id.setting_download_tips_tv), dir)

        }

    }

}
