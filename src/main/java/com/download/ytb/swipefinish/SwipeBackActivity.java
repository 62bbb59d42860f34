package com.download.ytb.swipefinish;

import android.os.Bundle;

import com.download.ytb.start.BaseActivity;

/**
 * An activity a drag from the left edge finishes (see SwipeBackLayout).
 */
public class SwipeBackActivity extends BaseActivity {

    /**
     * Stays null until onCreate runs, so getSwipeBackLayout returns null before then.
     */
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is only built here. It is attached in onPostCreate, after the subclass's
        // setContentView has filled the decor view, because attachToActivity moves the decor's
        // first child.
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mSwipeBackLayout.attachToActivity(this);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    /** Touches that start above y (px) do not start a swipe (the player area of the video page). */
    public void setNotInterceptTouchEvent_centerY(int y) {
        mSwipeBackLayout.setNotInterceptTouchEvent_centerY(y);
    }

    public void scrollToFinishActivity() {
        mSwipeBackLayout.scrollToFinishActivity();
    }
}
