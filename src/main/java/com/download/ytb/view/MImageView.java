/*
 * An image view that behaves as the standard one but writes a log line, tagged with the instance,
 * whenever an animation is set or cleared and when the view is detached from its window, so these
 * events can be traced per view.
 */
package com.download.ytb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;

import com.common.unit.ALog;

public class MImageView extends AppCompatImageView {

    public MImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAnimation(Animation animation) {
        super.setAnimation(animation);
        ALog.i("200723a-MImageView-setAnimation-this->" + this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ALog.i("200723a-MImageView-onDetachedFromWindow-this->" + this);
    }

    @Override
    public void clearAnimation() {
        super.clearAnimation();
        ALog.i("200723a-MImageView-clearAnimation-this->" + this);
    }
}
