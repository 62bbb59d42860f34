/*
 * Swipe-back settings screen with a single switch for website history cards. The switch starts
 * from the MMKV value under mmkv_key_switch_website_history. Each change logs a Flurry event with
 * on or off and writes the new value back. The close icon finishes the activity.
 */
package com.download.ytb.start;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Switch;

import com.common.unit.FlurryUtil;
import com.download.ytb.swipefinish.SwipeBackActivity;

import us.zaltemex.common.utils.MMKVUtils;

public class ManageCardActivity extends SwipeBackActivity {

    private ImageView mIvClose;
    private Switch mSwitchHistory;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(browser.privatebrowser.webbrowser.videodownloader.R.layout.act_manage_card);
        initView();
    }

    private void initView() {
        // 左侧边缘滑动返回
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        mIvClose = (ImageView) findViewById(R.id.iv_close);
        mIvClose.setOnClickListener(v -> finish());
        mSwitchHistory = (Switch) findViewById(R.id.switch_history);
        initSwitchHistory();
    }

    private void initSwitchHistory() {
        String SWITCH_WEBSITE_HISTORY_KEY = "mmkv_key_switch_website_history";
        // With nothing stored, the switch reads true.
        boolean isHistoryOpen = MMKVUtils.getBoolean(SWITCH_WEBSITE_HISTORY_KEY, true);

        // The switch is checked before the listener is attached, so loading the stored value
        // neither logs an event nor rewrites the value.
        mSwitchHistory.setChecked(isHistoryOpen);
        mSwitchHistory.setOnCheckedChangeListener((buttonView, isChecked) -> {
            FlurryUtil.logEvent("website_manage_cards_switch", "card_switch", isChecked ? "on" : "off");
            MMKVUtils.putBoolean(SWITCH_WEBSITE_HISTORY_KEY, isChecked);
        });
    }
}
