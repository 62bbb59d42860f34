package com.download.ytb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A page that is loading, failed or showing its content; its children are the content.
 */
public class PageStateLayout extends FrameLayout {

    public PageStateLayout(Context context) {
        super(context);
    }

    public PageStateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the content, ending a loading or error state. */
    public void showContent() {
        // Every child becomes visible, including any hidden on purpose. No other state is kept.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
    }
}
