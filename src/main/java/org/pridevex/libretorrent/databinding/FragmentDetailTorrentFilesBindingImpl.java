/*
 * Wraps a layout whose binding passes have no work: the constructor maps the root, attaches this
 * binding to it and queues a first pass, and each executeBindings only clears the dirty flags.
 */
package org.pridevex.libretorrent.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of layout fragment_detail_torrent_files, which binds no expression: it holds the root. The screen that
 * shows this layout is not in the app.
 */
public class FragmentDetailTorrentFilesBindingImpl extends ViewDataBinding {
    /**
     * Holds -1 only until the constructor's invalidateAll writes 0x1; any non-zero value means a
     * pass is still owed.
     */
    private long mDirtyFlags = -1L;

    public FragmentDetailTorrentFilesBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, null));
    }

    private FragmentDetailTorrentFilesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        ((View) bindings[0]).setTag(null);
        // Runs after the root's plain tag is cleared and stores this binding on the root, so the
        // binding can later be looked up from that view.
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
            return mDirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Accepts every variableId and keeps nothing, so setting a variable never reaches the
        // views.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
