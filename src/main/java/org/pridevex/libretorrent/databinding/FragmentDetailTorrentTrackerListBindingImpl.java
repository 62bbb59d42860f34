/*
 * Binds a layout that has no variables; its only work is to set the list's bottom padding from two
 * dimension resources. invalidateAll sets bit 0x1, and executeBindings takes and clears that bit
 * under the lock before applying the padding. Nothing else in the class sets the bit.
 */
package org.pridevex.libretorrent.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import org.pridevex.libretorrent.R;
import org.pridevex.libretorrent.ui.customviews.EmptyRecyclerView;

public class FragmentDetailTorrentTrackerListBindingImpl extends FragmentDetailTorrentTrackerListBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The text view is found by id into slot 2; the root (slot 0) and the list (slot 1) are
        // found by their binding tags, which are then cleared.
        sViewsWithIds.put(R.id.empty_view_tracker_list, 2);
    }
    // views
    private final RelativeLayout mboundView0;

    public FragmentDetailTorrentTrackerListBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentDetailTorrentTrackerListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Zero observed-object slots, matching onFieldChange, which always returns false.
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (EmptyRecyclerView) bindings[1]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.trackerList.setTag(null);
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

    /**
     * Returns true for every id without storing anything, since the layout has no variables.
     */
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {

            // Bottom padding is fab_size plus fab_margin, applied only when bit 0x1 from
            // invalidateAll is set.
            ViewBindingAdapter.setPaddingBottom(this.trackerList, (this.trackerList.getResources().getDimension(R.dimen.fab_size) + this.trackerList.getResources().getDimension(R.dimen.fab_margin)));
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
