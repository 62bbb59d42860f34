/*
 * Text view that switches off when Tools.isGoogleVersion() is true. Construction sets it GONE,
 * setVisibility always results in GONE, dispatchTouchEvent returns false, and the draw,
 * dispatchDraw and onDraw overrides return before painting. With the flag false it is a normal
 * AppCompatTextView.
 */
package com.common.unit.google;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.common.unit.Tools;

public class GoogleControlTextView extends AppCompatTextView {
    public GoogleControlTextView(Context context, AttributeSet attrs) {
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
        // Any requested visibility is replaced with GONE, so the view takes no layout space while
        // the flag is on.
        if(Tools.isGoogleVersion()){
            super.setVisibility(GONE);
        } else {
            super.setVisibility(visibility);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(Tools.isGoogleVersion()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        // Drawing is skipped even if the view is visible, so its text never renders while the flag
        // is on.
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
