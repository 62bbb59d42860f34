/*
 * Image view that rotates itself about its center in a loop, one turn every 700 ms at constant
 * speed; start attaches and runs the animation, and stop removes it.
 */
package com.syrenor.videoplayer.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class CircleLoadingView extends ImageView {
    private RotateAnimation animation;
    private LinearInterpolator interpolator;

    public CircleLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        animation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        animation.setDuration(700);
        animation.setRepeatCount(Animation.INFINITE);
        interpolator = new LinearInterpolator();
        animation.setInterpolator(interpolator);
    }

    public void start() {
        // Resetting first makes each start begin again from 0 degrees instead of resuming an
        // earlier run.
        animation.reset();
        setAnimation(animation);
        animation.start();
    }

    public void stop() {
        clearAnimation();
    }

}
