package com.common.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A text button on its own background that dims while pressed, and hides in live mode.
 */
public class AlphaTouchBgTextView extends AppCompatTextView implements AlphaTouchControl {
    private boolean liveType;

    public AlphaTouchBgTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSelfBackground(Drawable background) {
        setBackground(background);
    }

    /**
     * In live mode the view keeps its place but is not drawn and takes no touches.
     */
    @Override
    public void setLiveType(boolean isLive) {
        liveType = isLive;
        // Redraws at once so the switch shows without waiting for another change.
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Pressed shows at half opacity.
        setAlpha(pressed ? 0.5f : 1f);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning false in live mode leaves the touch to the views below.
        return !liveType && super.dispatchTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        // Skipping the draw, unlike GONE, keeps the view's place in the layout.
        if (!liveType) {
            super.draw(canvas);
        }
    }
}
