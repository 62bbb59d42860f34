package com.syrenor.spn.downwebvideo;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * The shake of the download picker's button, at the base scale and angle.
 */
public class AnimUitl {

    /**
     * Scale and angle factors of 1 leave the base shake unchanged.
     */
    public static ObjectAnimator tada(View view) {
        return com.common.unit.util.AnimUitl.tada(view, 1f, 1f);
    }
}
