/*
 * A ViewPager that never reacts to touch, so pages change only when code selects them.
 */
package com.download.ytb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class NoSlideViewPager extends ViewPager {
    private final boolean controlDuringMark;

    public NoSlideViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.controlDuringMark = false;
        init(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void init(Context context) {

    }

    // Swiping between pages is disabled
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Not intercepting leaves touches to the pages' own child views, so their content stays
		// interactive.
		return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false declines the gesture, so it passes back to the parent views instead of
        // moving the pager.
        return false;
    }
}
