/*
 * Builds the feed page's view binding: a static table maps four view ids to slots 1 to 4,
 * mapBindings fills a five-slot array with the root CoordinatorLayout at slot 0, and the
 * constructor casts each slot to its view type and passes them to FragmentFeedBinding. After that
 * the class only tracks a dirty flag, since no expression reads data; a pass clears it and touches
 * no view.
 */
package org.pridevex.libretorrent.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.pridevex.libretorrent.R;
import org.pridevex.libretorrent.ui.customviews.EmptyRecyclerView;
import org.pridevex.libretorrent.ui.customviews.ThemedSwipeRefreshLayout;

/**
 * The feed page binds no expression: slot 0 is the root, the other views are found by id.
 */
public class FragmentFeedBindingImpl extends FragmentFeedBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot numbers are the indexes mapBindings fills; for example R.id.feed_list lands in
        // bindings[2], which the constructor casts to EmptyRecyclerView, so changing a number here
        // needs the same change in the casts below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.swipe_container, 1);
        sViewsWithIds.put(R.id.feed_list, 2);
        sViewsWithIds.put(R.id.empty_view_feeds, 3);
        sViewsWithIds.put(R.id.add_channel, 4);
    }

    private long mDirtyFlags = -1L;

    public FragmentFeedBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 covers the root at slot 0 plus the highest mapped slot, 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentFeedBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (FloatingActionButton) bindings[4]
            , (CoordinatorLayout) bindings[0]
            , (TextView) bindings[3]
            , (EmptyRecyclerView) bindings[2]
            , (ThemedSwipeRefreshLayout) bindings[1]
            );
        // Clears the root's plain tag before setRootTag stores this binding on it.
        this.coordinatorLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
