/*
 * Plain View that disappears when Tools.isGoogleVersion() is true. It is set GONE in its
 * constructor, and every setVisibility call is forced to GONE. It returns false for touch events
 * and skips draw, dispatchDraw and onDraw. With the flag false it acts as a standard View.
 */
package com.common.unit.google;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.common.unit.Tools;

public class GoogleControlView extends View {
    public GoogleControlView(Context context, AttributeSet attrs) {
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
        // The override replaces whatever visibility is requested while the flag is on, so callers
        // cannot make the view VISIBLE.
        if(Tools.isGoogleVersion()){
            super.setVisibility(GONE);
        } else {
            super.setVisibility(visibility);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning false without calling super means click and touch listeners on this view never
        // fire while the flag is on.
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
