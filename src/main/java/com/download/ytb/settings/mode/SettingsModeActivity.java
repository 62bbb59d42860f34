/*
 * Lets the user choose which backend base URL the app uses, and stores the choice in MMKV under
 * the debug server key. On create it reads the stored URL and checks the matching radio button. It
 * attaches the listeners only after that, so restoring the selection does not run
 * onCheckedChanged. Each radio pick updates the pending URL in settingModeNum, and the URL is
 * written only when save is clicked; back finishes without writing it.
 */
package com.download.ytb.settings.mode;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.download.ytb.start.BaseActivity;

import us.zaltemex.common.utils.MMKVUtils;

public class SettingsModeActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private ImageView settingModeBack;
    private TextView settingModeSave;
    private RadioGroup settingModeGroup;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_mode);
        settingModeBack = findViewById(com.download.ytb.start.R.id.setting_mode_back);
        settingModeSave = findViewById(com.download.ytb.start.R.id.setting_mode_save);
        settingModeGroup = findViewById(com.download.ytb.start.R.id.setting_mode_group);
        initData();
    }

    /**
     * The URL picked on screen but not yet persisted; it is written to MMKV only from onClick.
     */
    private String settingModeNum;

    private void initData() {
        // Starts at the formal server; a stored test or gray choice replaces it below. If the user
        // saves without touching the radio group, this value is what gets written.
        settingModeNum = "https://api.service-a.example/";
        String string = MMKVUtils.getString("v2mate_debug_server_key", "https://api.service-a.example/");
        // Only an exact match selects test or gray. Any other stored value falls to the formal
        // button while settingModeNum stays formal, including the qa2 URL that the vpn option
        // saves, so saving again from here would replace it.
        if ("http://test.service-b.example/".equals(string)) {
            settingModeGroup.check(com.download.ytb.start.R.id.setting_mode_text);
            settingModeNum = string;
        }else if ("http://gray.service-b.example/".equals(string)){
            settingModeGroup.check(com.download.ytb.start.R.id.setting_mode_gray);
            settingModeNum = string;
        }else {
            settingModeGroup.check(com.download.ytb.start.R.id.setting_mode_formal);
        }
        // Listeners are attached after the check() calls above, so restoring the stored choice
        // does not rewrite the feedback flag in onCheckedChanged.
        settingModeBack.setOnClickListener(this);
        settingModeSave.setOnClickListener(this);
        settingModeGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.download.ytb.start.R.id.setting_mode_back:
                finish();
                break;
            case com.download.ytb.start.R.id.setting_mode_save:
            // A click on the vpn view also persists the pending URL and closes the screen, just
            // like save.
            case com.download.ytb.start.R.id.setting_mode_vpn:
                MMKVUtils.putString("v2mate_debug_server_key", settingModeNum);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case com.download.ytb.start.R.id.setting_mode_formal:
                // The feedback flag is written at once on selection, not on save, so it stays
                // changed even if the user leaves with back; gray and vpn leave the flag as it
                // was.
                MMKVUtils.putBoolean("v2mate_debug_server_feedbak", false);
                settingModeNum = "https://api.service-a.example/";
                break;
            case com.download.ytb.start.R.id.setting_mode_text:
                MMKVUtils.putBoolean("v2mate_debug_server_feedbak", true);
                settingModeNum = "http://test.service-b.example/";
                break;
            case com.download.ytb.start.R.id.setting_mode_gray:
                settingModeNum = "http://gray.service-b.example/";
                break;
            case com.download.ytb.start.R.id.setting_mode_vpn:
                settingModeNum = "http://qa2.service-b.example/";
                break;
            default:
                break;
        }
    }

}
