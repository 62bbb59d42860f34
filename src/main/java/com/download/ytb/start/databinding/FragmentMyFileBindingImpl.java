/*
 * Data binding for the my-file fragment's layout, which binds no variables. Construction maps the
 * id views into slots and hands them to the base class. The only state is a dirty flag that
 * invalidateAll sets and executeBindings clears.
 */
package com.download.ytb.start.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class FragmentMyFileBindingImpl extends FragmentMyFileBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The layout binds no expression: slot 0 is the root, the views with an id follow.
        sViewsWithIds = new android.util.SparseIntArray();
        // Slot numbers must match the indexes the private constructor casts; for example,
        // view_pager is slot 4 and is cast to ScrollableViewPager as viewPager.
        sViewsWithIds.put(com.download.ytb.start.R.id.my_file_storage, 1);
        sViewsWithIds.put(com.download.ytb.start.R.id.my_file_toolbar, 2);
        sViewsWithIds.put(com.download.ytb.start.R.id.tabs, 3);
        sViewsWithIds.put(com.download.ytb.start.R.id.view_pager, 4);
    }

    /**
     * Starts as -1, with all bits set, so the binding counts as pending even before invalidateAll
     * sets it to 0x1.
     */
    private long mDirtyFlags = -1;

    public FragmentMyFileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 slots: the LinearLayout root at 0 and the four id views at 1 to 4.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }

    private FragmentMyFileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.TextView) bindings[1] /* myFileStorage */
                , (androidx.appcompat.widget.Toolbar) bindings[2] /* myFileToolbar */
                , (com.ogaclejapp.smarttablayout.SmartTabLayout) bindings[3] /* tabs */
                , (com.download.ytb.widget.ScrollableViewPager) bindings[4] /* viewPager */
        );
        ((android.widget.LinearLayout) bindings[0]).setTag(null);
        // Ties the binding to the root view; invalidateAll then requests the first rebind.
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
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // no variables in this layout
        return false;
    }

    /**
     * No observable fields are registered, so no change is ever reported.
     */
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
