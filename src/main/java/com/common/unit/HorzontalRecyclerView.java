/*
 * A RecyclerView that decides in onInterceptTouchEvent whether a drag belongs to itself or to its
 * children by comparing movement on each axis from the DOWN point. A mostly vertical drag past a
 * threshold is claimed by this view, a mostly horizontal one is left to the children, and anything
 * else falls back to RecyclerView's default interception.
 */
package com.common.unit;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.common.unit.util.MLogUtil;
import com.common.unit.util.ScreenUtils;

public class HorzontalRecyclerView extends RecyclerView {

    /**
     * This is the position of the last ACTION_DOWN; every MOVE measures distance from here, not
     * from the previous move.
     */
    float x_p;
    float y_p;
    int minDis = 15;

    int lastX = 0;
    int lastY = 0;

    public HorzontalRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // The threshold becomes 3dp converted to pixels, replacing the initial 15.
        minDis = ScreenUtils.dipConvertPx(context, 3);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                MLogUtil.d("mtest", "ACTION_DOWN");
                x_p = x;
                y_p = y;
                // DOWN is left to the default handling so children still receive the gesture.
                break;
            case MotionEvent.ACTION_MOVE:
                float hor = Math.abs(x - x_p);
                float ver = Math.abs(y - y_p);
                MLogUtil.d("mtest", "ACTION_MOVE  hor: " + hor + "  ver: " + ver);
                // With minDis 9, hor 20 and ver 5 return false, so the children keep the gesture
                // and RecyclerView's own intercept logic never sees this move. Hor 5 and ver 20
                // return true and take the gesture. Equal distances, or distances within minDis,
                // reach super.
                if (hor > ver && hor > minDis) {
                    return false;
                } else if (ver > hor && ver > minDis) {
                    MLogUtil.d("mtest", "竖向滑动");
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                MLogUtil.d("mtest", "ACTION_UP");
                break;
            case MotionEvent.ACTION_CANCEL:
                MLogUtil.d("mtest", "ACTION_CANCEL");
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
