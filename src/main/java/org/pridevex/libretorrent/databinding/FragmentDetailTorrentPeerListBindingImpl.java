/*
 * Binds the peer list layout, which has no variables and no observed objects, so its only binding
 * work is giving the peer list a bottom padding of fab_size plus fab_margin. invalidateAll sets
 * the single dirty bit 0x1, and executeBindings takes and clears that bit under the lock and then
 * applies the padding. The padding is therefore set after construction and again on each later
 * invalidateAll.
 */
package org.pridevex.libretorrent.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import org.pridevex.libretorrent.R;
import org.pridevex.libretorrent.ui.customviews.EmptyRecyclerView;

public class FragmentDetailTorrentPeerListBindingImpl extends FragmentDetailTorrentPeerListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The empty-state text has an id but no expression, so mapBindings finds it by id and puts
        // it in slot 2; the list sits in slot 1 and the root in slot 0.
        sViewsWithIds.put(R.id.empty_view_peer_list, 2);
    }
    @NonNull
    private final RelativeLayout mboundView0;

    private long mDirtyFlags = -1L;

    public FragmentDetailTorrentPeerListBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private FragmentDetailTorrentPeerListBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 0 observer slots: no observable object is ever registered, which is why onFieldChange
        // returns false for every call.
        super(bindingComponent, root, 0
            , (TextView) bindings[2]
            , (EmptyRecyclerView) bindings[1]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.peerList.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit executeBindings checks.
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
    @SuppressWarnings("RedundantIfStatement")
    public boolean setVariable(int variableId, @Nullable Object variable)  {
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
            // Clearing inside the lock lets an invalidateAll that arrives during the pass set the
            // bit again for a later pass.
            mDirtyFlags = 0;
        }
        if ((dirtyFlags & 0x1L) != 0) {
            // Padding is fab_size plus fab_margin, both read as pixel dimensions from resources.
            ViewBindingAdapter.setPaddingBottom(this.peerList, (float) this.peerList.getResources().getDimension(R.dimen.fab_size) + this.peerList.getResources().getDimension(R.dimen.fab_margin));
        }
    }
}
