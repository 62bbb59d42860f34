/*
 * A ValueAnimator that sets the public abandon flag on cancel and clears its listener list before
 * cancelling, so those listeners get no callbacks from that cancel. ofMFloat returns this
 * subclass.
 */
package com.common.unit;

import android.animation.ValueAnimator;

public class MValueAnimator extends ValueAnimator {

    public boolean abandon = false;

    public static MValueAnimator ofMFloat(float... floatValues) {
        MValueAnimator anim = new MValueAnimator();
        anim.setFloatValues(floatValues);
        return anim;
    }


    @Override
    public void cancel() {
        this.abandon = true;
        if (this.getListeners() != null) {
            this.getListeners().clear();
        }
        super.cancel();
    }
}
