/*
 * Data binding for the download fragment's layout. The public constructor finds the id views
 * through mapBindings, and the private one casts them into the base fields. A dirty flag tracks a
 * pending rebind, and the rebind only clears that flag.
 */
package com.download.ytb.start.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class FragmentDownloadBindingImpl extends FragmentDownloadBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The layout binds no expression: slot 0 is the root, the views with an id follow.
        sViewsWithIds = new android.util.SparseIntArray();
        // Each slot number is the index the private constructor reads from bindings; for example,
        // download_rc goes to slot 2 and becomes downloadRc.
        sViewsWithIds.put(com.download.ytb.start.R.id.download_helper, 1);
        sViewsWithIds.put(com.download.ytb.start.R.id.download_rc, 2);
        sViewsWithIds.put(com.download.ytb.start.R.id.no_file_layout, 3);
    }

    private long mDirtyFlags = -1;

    public FragmentDownloadBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 slots: the root plus the three id views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }

    private FragmentDownloadBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.view.View) bindings[1] /* downloadHelper */
                , (androidx.recyclerview.widget.RecyclerView) bindings[2] /* downloadRc */
                , (android.view.View) bindings[3] /* noFileLayout */
        );
        ((android.widget.FrameLayout) bindings[0]).setTag(null);
        // setRootTag stores this binding on the root view, and invalidateAll then marks it dirty
        // so the first rebind is requested.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x1 is the only dirty bit; executeBindings clears it back to 0, and
            // hasPendingBindings reports true until then.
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
     * The layout has no variables, so every id is refused with false.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // no variables in this layout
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
        // nothing is bound by expression
    }
}
