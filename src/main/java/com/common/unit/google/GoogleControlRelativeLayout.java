/*
 * RelativeLayout that hides itself in the Google channel, controlled by the "gone" styleable
 * attribute, which defaults to true. When gone is true it is GONE at construction and on every
 * setVisibility call. When gone is false it keeps the visibility and layout space it is given.
 * Either way, while the flag is on it refuses touches for itself and its children, and draws
 * nothing.
 */
package com.common.unit.google;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.common.unit.R;
import com.common.unit.Tools;

public class GoogleControlRelativeLayout extends RelativeLayout {
    private boolean gone_self = true;
    public GoogleControlRelativeLayout(Context context,AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * gone_self is settled here before the visibility check, so the XML value decides whether the
     * layout starts GONE.
     */
    private void init(Context context, AttributeSet attrs){
        if(context != null && attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GoogleControlView);
            gone_self = a.getBoolean(R.styleable.GoogleControlView_gone, true);
            // The TypedArray is recycled right after the single read, returning it for reuse.
            a.recycle();
        }

        if(Tools.isGoogleVersion() && gone_self){
            super.setVisibility(GONE);
        }

    }
    @Override
    public void setVisibility(int visibility) {
        // Both conditions must hold; a layout with gone="false" passes the requested visibility
        // through even in the Google channel.
        if(Tools.isGoogleVersion() && gone_self){
            super.setVisibility(GONE);
        } else {
            super.setVisibility(visibility);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch and drawing ignore gone_self, so a visible layout with gone="false" still shows
        // and receives nothing.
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
