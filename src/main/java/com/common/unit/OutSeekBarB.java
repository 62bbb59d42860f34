/*
 * A seek bar with the same live mode as OutSeekBar, except that setLiveType leaves alpha
 * untouched. Hiding comes only from draw skipping super.draw, and touches are refused in live mode
 * or when alpha is 0 or below.
 */
package com.common.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

public class OutSeekBarB extends AppCompatSeekBar implements AlphaTouchControl {

    private boolean mLiveType = false;

    public OutSeekBarB(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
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
        // Alpha is not reset here, so leaving live mode restores touch handling only if alpha is
        // above 0.
        mLiveType = isFresh;

        invalidate();
    }

    @Override
    public void draw(final Canvas c) {
        if (mLiveType) {
            c.translate(10000000f, 0);
        } else {
            super.draw(c);
        }
    }
}
