package com.common.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image button that dims while pressed, hides in live mode and can be hidden for good.
 */
public class AlphaTouchImageView extends AppCompatImageView implements AlphaTouchControl {
    private boolean liveType;
    private boolean disappear;

    public AlphaTouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Hides the view for good: later setVisibility calls leave it GONE.
     */
    public void setDisappear() {
        disappear = true;
        super.setVisibility(GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        // Once setDisappear has run, every request becomes GONE, so code that later shows the
        // player controls cannot bring this one back.
        super.setVisibility(disappear ? GONE : visibility);
    }

    /**
     * In live mode the view keeps its place but is not drawn and takes no touches.
     */
    @Override
    public void setLiveType(boolean isLive) {
        liveType = isLive;
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Alpha follows the pressed state, so a cancelled touch, which also clears pressed,
        // restores full opacity.
        setAlpha(pressed ? 0.5f : 1f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false in live mode also means the rest of the gesture is not delivered here.
        return !liveType && super.dispatchTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        if (!liveType) {
            super.draw(canvas);
        }
    }
}
