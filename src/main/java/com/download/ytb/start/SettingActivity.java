/*
 * Settings screen that shows the act_setting layout and looks up the SettingsFragment by its tag
 * string. It listens on EventBus from onCreate to onDestroy and finishes itself when a
 * RelaunchAppEvent arrives.
 */
package com.download.ytb.start;

import android.os.Bundle;

import com.common.unit.util.EventbusUtils;
import com.download.ytb.home.bean.EventbusEvents;
import com.download.ytb.settings.SettingsFragment;
import com.download.ytb.swipefinish.SwipeBackActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @Description: 设置界面
 */
public class SettingActivity extends SwipeBackActivity {
    SettingsFragment mSettingsFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(browser.privatebrowser.webbrowser.videodownloader.R.layout.act_setting);

        // findFragmentByTag returns null when no fragment with that tag has been added, so
        // mSettingsFragment can be null.
        mSettingsFragment = (SettingsFragment) getSupportFragmentManager().findFragmentByTag(getString(com.syrenor.videoplayer.R.string.tag_setting_fragment));
        // 左侧边缘滑动返回
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        EventbusUtils.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventbusEvents.RelaunchAppEvent event) {
        // A null event is ignored; any non-null RelaunchAppEvent closes this screen.
        if (event == null) {
            return;
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventbusUtils.unregister(this);
    }
}
