/*
 * Holds only nested callbacks a host implements: event reports with an id and four string
 * arguments, previous and next button clicks, and download clicks.
 */
package com.syrenor.videoplayer.ui;

import android.view.View;

public class ScreenVideoPlayer2 {

    public interface ClickDottingListener {
        void onEvent(String eventId, String firstArg, String secondArg, String thirdArg, String fourthArg);
    }
    public interface OnPreNextClkListener {
        void onPreBtnClick();
        void onNextBtnClick();
    }

    public interface OnDownloadClickListener {
        void onDownloadClick(View v);
    }
}
