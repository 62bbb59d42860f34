/*
 * Wraps an activity's window content so that a ViewDragHelper can drag it to the right from the
 * tracked edge. On release the content settles at the full width, which finishes the activity, or
 * back at 0. Construct it in onCreate and call attachToActivity only after the content view
 * exists, for example in onPostCreate. mFinishing is set by a release or by scrollToFinishActivity
 * and is read in computeScroll once settling stops, where the activity finishes with no
 * transition. When the gesture is disabled, or a touch starts above the y limit, events pass
 * through to the children.
 */
package com.download.ytb.swipefinish;

import android.app.Activity;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

/**
 * Holds an activity's content and lets a drag from the tracked edge slide it away: released past a
 * third of the width (or flung) the content leaves the screen and the activity finishes, otherwise
 * it slides back.
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

    /**
     * On a 1080 px wide layout, a release with the content's left edge past 360 px finishes even
     * without a rightward fling.
     */
    private static final float FINISH_FRACTION = 1f / 3;

    private final Activity mActivity;
    private final ViewDragHelper mDragHelper;
    private View mContentView;
    private boolean mEnableGesture = true;
    private int mEdgeFlags = EDGE_LEFT;
    /** Touches that start above this y (px) never start a swipe; 0 lets every touch start one. */
    private int mNotInterceptTouchEventCenterY;
    private boolean mFinishing;

    public SwipeBackLayout(Activity activity) {
        super(activity);
        mActivity = activity;
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        mDragHelper.setEdgeTrackingEnabled(mEdgeFlags);
    }

    /** Moves the activity's content into this layout, which takes its place in the window. */
    public void attachToActivity(Activity activity) {
        // The decor's first child holds the activity's content, so it must already be set. That
        // child moves into this layout and gets white when it has no background, so the sliding
        // content is opaque.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        decor.removeView(decorChild);
        if (decorChild.getBackground() == null) {
            decorChild.setBackgroundColor(Color.WHITE);
        }
        addView(decorChild);
        mContentView = decorChild;
        // The decor now holds this layout in place of its old child.
        decor.addView(this);
    }

    public void setEdgeTrackingEnabled(int edgeFlags) {
        mEdgeFlags = edgeFlags;
        mDragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setEnableGesture(boolean enable) {
        mEnableGesture = enable;
    }

    public void setNotInterceptTouchEvent_centerY(int centerY) {
        mNotInterceptTouchEventCenterY = centerY;
    }

    /** Slides the content out to the right and finishes the activity. */
    public void scrollToFinishActivity() {
        // Before attachToActivity there is no content to slide, so the activity simply finishes.
        if (mContentView == null) {
            mActivity.finish();
            return;
        }
        // computeScroll finishes the activity once this slide ends.
        mFinishing = true;
        mDragHelper.smoothSlideViewTo(mContentView, getWidth(), 0);
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!mEnableGesture) return false;
        // A down event above the limit cancels any drag in progress and leaves the whole gesture
        // to the children. With a limit of 0, no down event inside the view is above it.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && event.getY() < mNotInterceptTouchEventCenterY) {
            mDragHelper.cancel();
            return false;
        }
        try {
            return mDragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnableGesture) return super.onTouchEvent(event);
        // It always returns true, so the layout keeps receiving the move and up events the helper
        // needs.
        mDragHelper.processTouchEvent(event);
        return true;
    }

    @Override
    public void computeScroll() {
        // This runs each frame while the helper settles. Once settling stops, a pending finish
        // runs; the isFinishing check keeps later frames from calling finish again.
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        } else if (mFinishing && !mActivity.isFinishing()) {
            mActivity.finish();
            // The exit animation is turned off because the content has already slid off screen.
            mActivity.overridePendingTransition(0, 0);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        private boolean mFromEdge;

        @Override
        public boolean tryCaptureView(@NonNull View child, int pointerId) {
            // Only the content view can be captured, and only by a drag that began at a tracked
            // edge; onEdgeDragStarted sets mFromEdge.
            return child == mContentView && mFromEdge;
        }

        @Override
        public void onEdgeDragStarted(int edgeFlags, int pointerId) {
            mFromEdge = (edgeFlags & mEdgeFlags) != 0;
            if (mFromEdge && mContentView != null) {
                mDragHelper.captureChildView(mContentView, pointerId);
            }
        }

        @Override
        public int getViewHorizontalDragRange(@NonNull View child) {
            // A nonzero range lets the helper treat the child as horizontally draggable. When the
            // left edge is not tracked the range is 0.
            return (mEdgeFlags & EDGE_LEFT) != 0 ? getWidth() : 0;
        }

        @Override
        public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
            // Keeps the content between 0 and the width, so it moves only to the right and never
            // past the screen.
            return Math.min(getWidth(), Math.max(0, left));
        }

        @Override
        public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
            // Any rightward fling finishes. With no fling, a left of 400 on a 1080 px width
            // finishes because 400 > 360.
            boolean finish = xvel > 0 || releasedChild.getLeft() > getWidth() * FINISH_FRACTION;
            mFinishing = finish;
            mDragHelper.settleCapturedViewAt(finish ? getWidth() : 0, 0);
            // Cleared so that the next capture needs a new edge drag.
            mFromEdge = false;
            invalidate();
        }
    }
}
