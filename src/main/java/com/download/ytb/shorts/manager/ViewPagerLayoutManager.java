/*
 * Lays items out vertically and uses a PagerSnapHelper to settle each scroll on one item, so the
 * list acts as a vertical pager. The snap helper and a child-attach listener are hooked to the
 * RecyclerView on attach and removed on detach. scrollVerticallyBy records the last scroll delta,
 * which the detach callback turns into a direction. The idle scroll state reports the snapped
 * item.
 */
package com.download.ytb.shorts.manager;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.download.ytb.shorts.listener.OnViewPagerListener;

/**
 * A vertical list that moves one full page at a time (like a pager) and tells its listener when the
 * first page is laid out, which page a settled scroll lands on, and which page was scrolled away.
 */
public class ViewPagerLayoutManager extends LinearLayoutManager {

    private final PagerSnapHelper mPagerSnapHelper = new PagerSnapHelper();
    private OnViewPagerListener mOnViewPagerListener;
    private RecyclerView mRecyclerView;
    /** Scroll direction of the last drag: above 0 towards the next page. */
    private int mDrift;

    private final RecyclerView.OnChildAttachStateChangeListener mChildAttachStateChangeListener =
            new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(@NonNull View view) {
                    // Fires whenever a child attaches while it is the only child laid out, as
                    // happens when the first page appears.
                    if (mOnViewPagerListener != null && getChildCount() == 1) {
                        mOnViewPagerListener.onInitComplete();
                    }
                }

                @Override
                public void onChildViewDetachedFromWindow(@NonNull View view) {
                    if (mOnViewPagerListener != null) {
                        // The first argument is true when the last scroll moved towards later
                        // items or there has been no scroll yet, because mDrift starts at 0.
                        mOnViewPagerListener.onPageRelease(mDrift >= 0, getPosition(view));
                    }
                }
            };

    public ViewPagerLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        mRecyclerView = view;
        // Hooked here and undone in onDetachedFromWindow, so a reattached view does not get the
        // listener twice.
        mPagerSnapHelper.attachToRecyclerView(view);
        view.addOnChildAttachStateChangeListener(mChildAttachStateChangeListener);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        view.removeOnChildAttachStateChangeListener(mChildAttachStateChangeListener);
        mPagerSnapHelper.attachToRecyclerView(null);
        mRecyclerView = null;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (mOnViewPagerListener == null) return;
        mOnViewPagerListener.onScrollStateChanged(state);
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            // Only the idle state reports a page, namely the view the snap helper settled on. With
            // 10 items, landing on position 9 reports it as the last.
            View snapView = mPagerSnapHelper.findSnapView(this);
            if (snapView == null) return;
            int position = getPosition(snapView);
            mOnViewPagerListener.onPageSelected(position, position == getItemCount() - 1);
        }
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Records dy before delegating; a positive dy scrolls towards higher positions in this
        // non-reversed layout.
        mDrift = dy;
        return super.scrollVerticallyBy(dy, recycler, state);
    }

    public void setOnViewPagerListener(OnViewPagerListener listener) {
        mOnViewPagerListener = listener;
    }
}
