/*
 * Builds a one-second attention animation that scales a view down, then up, while rocking it back
 * and forth, and hands the unstarted animator to the caller.
 */
package com.common.unit.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.util.Property;
import android.view.View;

public class AnimUitl {

    /**
     * Shakes the view displayed in front of the user.
     * 有点浮的
     * @param view view to be shuckled
     * @param maxHScale  缩放基准值，view 先缩到 0.9 倍，再放大到 1.1 倍
     * @param maxAngle 摇晃角度基准值，实际摆动为 ±3 倍
     * @return
     */
    public static ObjectAnimator tada(View view, float maxHScale, float maxAngle) {
        // Keyframe fractions are shares of the 1000 ms duration: with maxHScale 1 the width
        // shrinks to 0.9 by 100 ms, holds to 200 ms, grows to 1.1 by 300 ms, holds to 900 ms and
        // returns to 1 at the end. The start and end values are fixed at 1, not at maxHScale.
        PropertyValuesHolder pxValue = PropertyValuesHolder.ofKeyframe(View.SCALE_X,
                Keyframe.ofFloat(0f,1f),
                Keyframe.ofFloat(.1f,maxHScale * 0.9f),
                Keyframe.ofFloat(.2f,maxHScale * 0.9f),
                Keyframe.ofFloat(.3f,1.1f * maxHScale),
                Keyframe.ofFloat(.4f,1.1f * maxHScale),
                Keyframe.ofFloat(.5f,1.1f * maxHScale),
                Keyframe.ofFloat(.6f,1.1f * maxHScale),
                Keyframe.ofFloat(.7f,1.1f * maxHScale),
                Keyframe.ofFloat(.8f,1.1f * maxHScale),
                Keyframe.ofFloat(.9f,1.1f * maxHScale),
                Keyframe.ofFloat(1f,1f)
        );

        // Same keyframes as the X scale, so the view scales evenly in both directions.
        PropertyValuesHolder pyValue = PropertyValuesHolder.ofKeyframe(View.SCALE_Y,
                Keyframe.ofFloat(0f,1f),
                Keyframe.ofFloat(.1f,maxHScale * 0.9f),
                Keyframe.ofFloat(.2f,maxHScale * 0.9f),
                Keyframe.ofFloat(.3f,1.1f * maxHScale),
                Keyframe.ofFloat(.4f,1.1f * maxHScale),
                Keyframe.ofFloat(.5f,1.1f * maxHScale),
                Keyframe.ofFloat(.6f,1.1f * maxHScale),
                Keyframe.ofFloat(.7f,1.1f * maxHScale),
                Keyframe.ofFloat(.8f,1.1f * maxHScale),
                Keyframe.ofFloat(.9f,1.1f * maxHScale),
                Keyframe.ofFloat(1f,1f)
        );

        // Rotation flips sign every 50 ms, nineteen swings in all; with maxAngle 2 it swings
        // between -6 and 6 degrees and ends level at 0.
        PropertyValuesHolder pRotate=PropertyValuesHolder.ofKeyframe(View.ROTATION ,
                Keyframe.ofFloat(0f,0f),
                Keyframe.ofFloat(0.05f,-3 * maxAngle),
                Keyframe.ofFloat(.1f,3 * maxAngle),
                Keyframe.ofFloat(.15f,-3 * maxAngle),
                Keyframe.ofFloat(.2f,3 * maxAngle),
                Keyframe.ofFloat(.25f,-3 * maxAngle),
                Keyframe.ofFloat(.3f,3 * maxAngle),
                Keyframe.ofFloat(.35f,-3 * maxAngle),
                Keyframe.ofFloat(.4f,3 * maxAngle),
                Keyframe.ofFloat(.45f,-3 * maxAngle),
                Keyframe.ofFloat(0.5f,3 * maxAngle),
                Keyframe.ofFloat(0.55f,-3 * maxAngle),
                Keyframe.ofFloat(0.6f,3 * maxAngle),
                Keyframe.ofFloat(0.65f,-3 * maxAngle),
                Keyframe.ofFloat(0.7f,3 * maxAngle),
                Keyframe.ofFloat(.75f,-3 * maxAngle),
                Keyframe.ofFloat(.8f,3 * maxAngle),
                Keyframe.ofFloat(.85f,-3 * maxAngle),
                Keyframe.ofFloat(.9f,3 * maxAngle),
                Keyframe.ofFloat(.95f,-3 * maxAngle),
                Keyframe.ofFloat(1f,0f)

        );
        /**
         * Keyframe(公用的)   一个对象包含了单一的时间点和值，可将其看做一系列的关键帧。
         *  ofFloat(p1,p2)  p1 动画进度 p2 该进度对应的属性值
         */
        ObjectAnimator filpAnim = ObjectAnimator.ofPropertyValuesHolder(view,pxValue,pyValue,pRotate).setDuration(1000);
        // The animator is not started here; the caller must call start(). Whatever the arguments,
        // the last keyframes put scale back to 1 and rotation back to 0.
        return filpAnim;
    }

}
