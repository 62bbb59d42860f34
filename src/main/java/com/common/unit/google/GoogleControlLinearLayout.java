/*
 * LinearLayout that disappears when Tools.isGoogleVersion() is true. It is set GONE when built and
 * pinned to GONE on each later setVisibility call. It returns false for touch dispatch and returns
 * early from draw, dispatchDraw and onDraw. When the flag is false it is an ordinary LinearLayout.
 */
package com.common.unit.google;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.common.unit.Tools;

public class GoogleControlLinearLayout extends LinearLayout {
    public GoogleControlLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        if(Tools.isGoogleVersion()){
            super.setVisibility(GONE);
        }
    }

    @Override
    public void setVisibility(int visibility) {
        if(Tools.isGoogleVersion()){
            super.setVisibility(GONE);
        } else {
            super.setVisibility(visibility);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Because this returns false, no child of the layout receives touches while the flag is
        // on.
        if(Tools.isGoogleVersion()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        if(Tools.isGoogleVersion()) {
            // Skipping draw also skips background and child painting, in case the view becomes
            // visible again.
            return;
        }
        super.draw(canvas);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if(Tools.isGoogleVersion()) {
            return;
        }
        super.dispatchDraw(canvas);
    }

    @Override
    public void onDraw(Canvas canvas) {
        if(Tools.isGoogleVersion()) {
            return;
        }
        super.onDraw(canvas);
    }
}
