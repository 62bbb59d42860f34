/*
 * Lottie animation view that is hidden when Tools.isGoogleVersion() is true. It is made GONE in
 * the constructor, and any requested visibility becomes GONE. Touch dispatch returns false, and
 * draw, dispatchDraw and onDraw paint nothing. If the flag is false, every call goes straight to
 * LottieAnimationView.
 */
package com.common.unit.google;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.airbnb.lottie.LottieAnimationView;
import com.common.unit.Tools;

public class GoogleControlLottieAnimationView extends LottieAnimationView {
    public GoogleControlLottieAnimationView(Context context, AttributeSet attrs) {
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
        // The requested visibility is ignored while the flag is on, so code that calls
        // setVisibility(VISIBLE) cannot show this view.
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
        // Drawing is blocked by the flag alone, so the view stays blank even if its visibility is
        // changed some other way.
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
