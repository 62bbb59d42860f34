/*
 * Shows the privacy policy layout with no logic of its own. The screen closes by a swipe from the
 * left edge or by the toolbar's navigation button, the only click this activity listens for.
 */
package com.download.ytb.my;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.download.ytb.swipefinish.SwipeBackActivity;

public class PrivacyPolicyActivity extends SwipeBackActivity implements View.OnClickListener {
    private Toolbar privacyPolicyToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // 1 = left edge
        getSwipeBackLayout().setEdgeTrackingEnabled(1);
        privacyPolicyToolbar = (Toolbar) findViewById(com.download.ytb.start.R.id.privacy_policy_toolbar);
        privacyPolicyToolbar.setNavigationOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        finish();
    }
}
