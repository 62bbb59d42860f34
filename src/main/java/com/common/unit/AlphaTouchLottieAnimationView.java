/*
 * Keeps a Lottie animation button at half opacity while pressed and at full opacity otherwise,
 * following every pressed-state change; unlike the other controls here it has no live mode.
 */
package com.common.unit;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

/**
 * An animation button that dims while pressed.
 */
public class AlphaTouchLottieAnimationView extends LottieAnimationView {

    public AlphaTouchLottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setAlpha(pressed ? 0.5f : 1f);
    }
}
