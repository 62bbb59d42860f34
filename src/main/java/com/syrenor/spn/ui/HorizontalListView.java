/*
 * Each layout pass throws away all children, asks the adapter for a fresh view of every item,
 * measures each at its natural width and the view's inner height, and places them edge to edge
 * shifted left by mScrollOffset. Scroll gestures, adapter changes and setSelection change state
 * and call requestLayout, so onLayout is where the offset is clamped and the selection is brought
 * into view.
 */
package com.syrenor.spn.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A list whose items stand side by side from left to right and scroll sideways; a tap on an item
 * goes to the item click listener, and setSelection scrolls until that item is in view.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    /**
     * Pixels the content is shifted left; onLayout clamps it to 0..contentWidth minus the visible
     * width.
     */
    private int mScrollOffset;
    private int mSelection = INVALID_POSITION;
    /**
     * One-shot: set by setSelection and cleared by the next onLayout, so later layouts keep the
     * user's scroll.
     */
    private boolean mScrollToSelection;
    private final GestureDetector mGestureDetector;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true, so this view keeps
                // receiving the move and up events of the gesture.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is the previous X minus the current one, so dragging the finger left
                // raises the offset and moves the items left.
                mScrollOffset += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    // Child index equals adapter position because onLayout adds every item in
                    // order; touch X and child edges share the view's coordinates.
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, mAdapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mScrollOffset = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return mSelection >= 0 && mSelection < getChildCount() ? getChildAt(mSelection) : null;
    }

    @Override
    public void setSelection(int position) {
        mSelection = position;
        mScrollToSelection = true;
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        removeAllViewsInLayout();
        if (mAdapter == null) {
            return;
        }
        int height = bottom - top - getPaddingTop() - getPaddingBottom();
        int heightSpec = MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY);
        int widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int contentWidth = 0;
        int selectionRight = 0;
        // No recycling: getView gets no convertView, so every item is inflated and measured on
        // each pass.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View child = mAdapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(child, -1, params, true);
            child.measure(widthSpec, heightSpec);
            contentWidth += child.getMeasuredWidth();
            if (i == mSelection) {
                selectionRight = contentWidth;
            }
        }
        int viewWidth = right - left - getPaddingLeft() - getPaddingRight();
        if (mScrollToSelection && mSelection >= 0 && mSelection < mAdapter.getCount()) {
            // Puts the selected item's right edge at the view's right edge, e.g. widths 100, 150,
            // 200 with a visible width of 250 and selection 2 give 450 - 250 = 200.
            mScrollOffset = selectionRight - viewWidth;
        }
        mScrollToSelection = false;
        // min before max makes 0 win when the content is narrower than the view, e.g. content 300
        // in a width of 400 gives min(offset, -100) = -100, then 0.
        mScrollOffset = Math.max(0, Math.min(mScrollOffset, contentWidth - viewWidth));
        int childLeft = getPaddingLeft() - mScrollOffset;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }
    }
}
