/*
 * Sizes a frame layout so its content keeps the width-to-height ratio set through setAspectRatio,
 * picking which side to change by the resize mode. onMeasure first measures normally and compares
 * the set ratio with the measured one. When they differ by more than one percent, it measures the
 * children again with exact specs, then tells the AspectRatioListener the outcome. setAspectRatio
 * and setResizeMode request a new layout only when their value changes, and each final size change
 * is passed on to the OnSizeChangedInf listener.
 */
package com.syrenor.videoplayer.exo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that resizes itself to match a given aspect ratio, and reports its size changes.
 */
public class AspectRatioFrameLayout extends FrameLayout {

    public interface AspectRatioListener {
        /**
         * targetAspectRatio is the ratio set on the view, naturalAspectRatio is the ratio of the
         * first measurement, and aspectRatioMismatch is true when the two differ by more than one
         * percent.
         */
        void onAspectRatioUpdated(float targetAspectRatio, float naturalAspectRatio, boolean aspectRatioMismatch);
    }

    public interface OnSizeChangedInf {
        void onSizeChanged(int w, int h);
    }

    /**
     * FIT shrinks one side so the ratio fits inside the measured box, FIXED_WIDTH and FIXED_HEIGHT
     * keep that side and derive the other, FILL keeps the measured box, and ZOOM grows one side so
     * the box is covered.
     */
    public static final int RESIZE_MODE_FIT = 0;
    public static final int RESIZE_MODE_FIXED_WIDTH = 1;
    public static final int RESIZE_MODE_FIXED_HEIGHT = 2;
    public static final int RESIZE_MODE_FILL = 3;
    public static final int RESIZE_MODE_ZOOM = 4;

    /**
     * Differences below this fraction of the aspect ratio are not worth a resize.
     */
    private static final float MAX_ASPECT_RATIO_DEFORMATION_FRACTION = 0.01f;

    /**
     * A value of 0 or less means no ratio is set, and onMeasure then keeps the plain FrameLayout
     * size.
     */
    private float videoAspectRatio;
    private int resizeMode = RESIZE_MODE_FIT;
    private AspectRatioListener aspectRatioListener;
    private OnSizeChangedInf onSizeChangedInf;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float widthHeightRatio) {
        // The exact float compare skips requestLayout when the ratio is unchanged, so repeated
        // calls with the same value cause no new layout pass.
        if (this.videoAspectRatio != widthHeightRatio) {
            this.videoAspectRatio = widthHeightRatio;
            requestLayout();
        }
    }

    public void setAspectRatioListener(AspectRatioListener listener) {
        this.aspectRatioListener = listener;
    }

    public void setOnSizeChangedInf(OnSizeChangedInf onSizeChangedInf) {
        this.onSizeChangedInf = onSizeChangedInf;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public void setResizeMode(int resizeMode) {
        if (this.resizeMode != resizeMode) {
            this.resizeMode = resizeMode;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass uses the parent's specs to learn the space on offer; the second
        // super.onMeasure below measures the children again at the chosen size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (videoAspectRatio <= 0) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (width == 0 || height == 0) {
            return;
        }
        float viewAspectRatio = (float) width / height;
        // Example: a 16:9 video (1.778) in a 1080x1080 box gives viewAspectRatio 1.0 and a
        // deformation of 0.778; above zero means the video is wider than the box.
        float aspectDeformation = videoAspectRatio / viewAspectRatio - 1;
        // Within one percent the measured size is kept, and no second measure pass is run.
        if (Math.abs(aspectDeformation) <= MAX_ASPECT_RATIO_DEFORMATION_FRACTION) {
            notifyAspectRatio(viewAspectRatio, false);
            return;
        }
        switch (resizeMode) {
            case RESIZE_MODE_FIXED_WIDTH:
                height = (int) (width / videoAspectRatio);
                break;
            case RESIZE_MODE_FIXED_HEIGHT:
                width = (int) (height * videoAspectRatio);
                break;
            case RESIZE_MODE_ZOOM:
                // With the 16:9 video in 1080x1080, ZOOM widens the box to 1080*1.778 = 1920x1080,
                // covering it fully.
                if (aspectDeformation > 0) {
                    width = (int) (height * videoAspectRatio);
                } else {
                    height = (int) (width / videoAspectRatio);
                }
                break;
            case RESIZE_MODE_FIT:
                // With the same numbers, FIT keeps the width of 1080 and sets the height to
                // (int)(1080/1.778) = 607, so the whole video shows inside the box.
                if (aspectDeformation > 0) {
                    height = (int) (width / videoAspectRatio);
                } else {
                    width = (int) (height * videoAspectRatio);
                }
                break;
            // FILL keeps the measured size, but it still measures again with exact specs and
            // reports a mismatch below.
            case RESIZE_MODE_FILL:
            default:
                break;
        }
        // The natural ratio passed here is that of the first measurement, not of the corrected
        // size.
        notifyAspectRatio(viewAspectRatio, true);
        // EXACTLY specs force the children to the corrected width and height.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The listener receives the final size after layout, including any change made by
        // onMeasure.
        super.onSizeChanged(w, h, oldw, oldh);
        if (onSizeChangedInf != null) {
            onSizeChangedInf.onSizeChanged(w, h);
        }
    }

    private void notifyAspectRatio(float naturalAspectRatio, boolean mismatch) {
        if (aspectRatioListener != null) {
            aspectRatioListener.onAspectRatioUpdated(videoAspectRatio, naturalAspectRatio, mismatch);
        }
    }
}
