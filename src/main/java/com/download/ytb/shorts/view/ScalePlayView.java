/*
 * Player view that can enlarge its measured size: setScale switches a flag and triggers a new
 * layout, and onMeasure rewrites the incoming size specs from that flag while keeping their modes.
 */
package com.download.ytb.shorts.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.syrenor.videoplayer.exo.PlayerView;

public class ScalePlayView extends PlayerView {

    public void setScale(boolean zoomOut) {
        if (mScale == zoomOut) {
            return;
        }

        mScale = zoomOut;
        // Layout is requested at once when a layout is already pending, on this view while it is
        // in layout and otherwise on an ancestor; in every other case the request is posted to run
        // later.
        if (isSafeToRequestDirectly()) {
            requestLayout();
        } else {
            post(this::requestLayout);
        }
    }

    private boolean isSafeToRequestDirectly() {
        if (isInLayout()) {
            return isLayoutRequested();
        }
        boolean parentIsDirtyDrawing = false;
        ViewParent parent = getParent();
        while (parent != null) {
            if (parent.isLayoutRequested()) {
                parentIsDirtyDrawing = true;
                break;
            }
            parent = parent.getParent();
        }
        return parentIsDirtyDrawing;
    }

    public ScalePlayView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean mScale;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // When scaled, both sides grow by 1.2; otherwise width is kept and height shrinks by 1.2,
        // so a 1000×2000 spec gives 1200×2400 or 1000×1666.
        int desiredWidth = mScale ? (int) (MeasureSpec.getSize(widthMeasureSpec) * 1.2F) : MeasureSpec.getSize(widthMeasureSpec);
        int desiredHeight = (int) (mScale ? MeasureSpec.getSize(heightMeasureSpec) * 1.2F : (float) MeasureSpec.getSize(heightMeasureSpec) / 1.2F);
        super.onMeasure(MeasureSpec.makeMeasureSpec(desiredWidth, MeasureSpec.getMode(widthMeasureSpec)), MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.getMode(heightMeasureSpec)));

    }
}
