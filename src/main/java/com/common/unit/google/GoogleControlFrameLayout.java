/*
 * FrameLayout that switches itself off when Tools.isGoogleVersion() is true. It goes GONE at
 * construction, every setVisibility call is forced to GONE, touches are refused, and the three
 * draw hooks skip painting. With the flag false, each override just calls the FrameLayout
 * implementation.
 */
package com.common.unit.google;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.common.unit.Tools;

public class GoogleControlFrameLayout extends FrameLayout {
    public GoogleControlFrameLayout(Context context,AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Calls super directly, so the GONE state is set during construction before any caller can
     * change it.
     */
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
        // Returning false means neither this frame nor its children consume the touch, so the
        // event goes to views underneath.
        if(Tools.isGoogleVersion()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        if(Tools.isGoogleVersion()) {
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
