/*
 * A seek bar that live mode makes invisible and unresponsive: setLiveType(true) sets alpha to 0,
 * and false restores it to 1.
 */
package com.common.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class OutSeekBar extends AppCompatSeekBar implements AlphaTouchControl {

    private boolean mLiveType = false;

    public OutSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        // Returning false leaves the touch unconsumed, so it passes to the views beneath. The
        // alpha check also blocks touches whenever other code fades the bar fully out, in live
        // mode or not.
        if (mLiveType) {
            return false;
        }
        if (getAlpha() <= 0) {
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void setLiveType(boolean isFresh) {
        mLiveType = isFresh;
        if (isFresh) {
            setAlpha(0f);
        } else {
            setAlpha(1f);
        }
        invalidate();
    }

    @Override
    public void draw(final Canvas c) {
        // In live mode super.draw is skipped, so no part of the bar is painted; the canvas is only
        // shifted.
        if (mLiveType) {
            c.translate(10000000f, 0);
        } else {
            super.draw(c);
        }
    }
}
