/*
 * A FrameLayout that calls the subclass's firstDrawFinish once, right after its children are drawn
 * for the first time.
 */
package com.syrenor.spn.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public abstract class FrameLayoutExt extends FrameLayout {

    private boolean callDrawFinish = true;
    public FrameLayoutExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if(callDrawFinish){
            // The flag is cleared before the callback runs, so later draws, even ones the callback
            // triggers, skip it.
            callDrawFinish = false;
            firstDrawFinish();
        }
    }

    public abstract void firstDrawFinish();

}
