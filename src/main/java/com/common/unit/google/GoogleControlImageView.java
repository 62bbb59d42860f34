/*
 * Image view that hides itself in the Google channel, controlled by the "gone" styleable
 * attribute, which defaults to true. When gone is true it behaves like the other GoogleControl
 * views: GONE at construction and on every setVisibility. When gone is false it keeps its
 * requested visibility and layout space, but it still refuses touches and draws nothing while the
 * flag is on.
 */
package com.common.unit.google;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import com.common.unit.R;
import com.common.unit.Tools;

public class GoogleControlImageView extends AppCompatImageView {
    private boolean gone_self = true;
    public GoogleControlImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * If attrs is null the attribute cannot be read and gone_self stays true.
     */
    private void init(Context context, AttributeSet attrs){
        if(context != null && attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GoogleControlView);
            gone_self = a.getBoolean(R.styleable.GoogleControlView_gone, true);
            // recycle hands the TypedArray back for reuse, so it may not be read after this line.
            a.recycle();
        }

        if(Tools.isGoogleVersion() && gone_self){
            super.setVisibility(GONE);
        }

    }
    @Override
    public void setVisibility(int visibility) {
        if(Tools.isGoogleVersion() && gone_self){
            super.setVisibility(GONE);
        } else {
            super.setVisibility(visibility);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch and drawing depend only on the channel flag, not on gone_self.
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
