/*
 * Scrolling-view behaviour for CoordinatorLayout that leaves a child in place when its tag equals
 * the string noScroll, so that child is not repositioned as the app bar changes. Other children
 * get the normal behaviour, and the two-argument constructor lets the behaviour be named in layout
 * XML.
 */
package com.download.ytb.home.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

public class NoScrollBehavior extends AppBarLayout.ScrollingViewBehavior {

    public NoScrollBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        // Returning false reports that the child was not moved and skips the parent's offset
        // logic.
        if (child != null && child.getTag() != null && child.getTag().equals("noScroll")) {
            return false;
        }
        return super.onDependentViewChanged(parent, child, dependency);
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, type, consumed);
    }


}
