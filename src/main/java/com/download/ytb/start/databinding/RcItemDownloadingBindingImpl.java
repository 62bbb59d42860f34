/*
 * Binds a downloading row: the download entity supplies the title and speed texts, and four views
 * share one click listener. Setters store a value, set a dirty bit and request a rebind, and
 * executeBindings later takes and clears the bits under the object lock and updates only the
 * affected views. Here bit 0x1 is the listener, 0x2 the entity and 0x4 a full refresh, so the mask
 * values differ from the downloaded-row binding. Clicks arrive through four numbered callbacks and
 * are forwarded to whatever listener is set at that moment.
 */
package com.download.ytb.start.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.syrenor.dao.gen.DownloadItemData;
import com.download.ytb.start.R;
import com.download.ytb.start.generated.callback.OnClickListener;

public class RcItemDownloadingBindingImpl extends RcItemDownloadingBinding implements OnClickListener.Listener {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item_mask, 6);
        sViewsWithIds.put(R.id.select_box, 7);
        sViewsWithIds.put(R.id.video_play, 8);
        sViewsWithIds.put(R.id.item_format, 9);
        sViewsWithIds.put(R.id.video_duration, 10);
        sViewsWithIds.put(R.id.video_progressbar, 11);
        sViewsWithIds.put(R.id.video_download_progress, 12);
    }
    /**
     * Ids 1 to 4 let one dispatch method tell the root, thumbnail, edit and action clicks apart.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    @Nullable
    private final android.view.View.OnClickListener mCallback4;
    @Nullable
    private final android.view.View.OnClickListener mCallback2;

    /**
     * All bits set until invalidateAll in the constructor narrows it to 0x4.
     */
    private long mDirtyFlags = -1;
    public RcItemDownloadingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Thirteen slots cover indices 0 to 12.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private RcItemDownloadingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[5] /* downloadAction */
                , (android.widget.ImageView) bindings[4] /* downloadEdit */
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0] /* downloadRoot */
                , (android.widget.ImageView) bindings[9] /* itemFormat */
                , (android.view.View) bindings[6] /* itemMask */
                , (android.widget.CheckBox) bindings[7] /* selectBox */
                , (android.widget.TextView) bindings[12] /* videoDownloadProgress */
                , (android.widget.TextView) bindings[3] /* videoDownloadSpeed */
                , (android.widget.TextView) bindings[10] /* videoDuration */
                , (android.widget.TextView) bindings[2] /* videoName */
                , (android.widget.ImageView) bindings[8] /* videoPlay */
                , (android.widget.ProgressBar) bindings[11] /* videoProgressbar */
                , (android.widget.ImageView) bindings[1] /* videoThumb */
        );
        // Clears the tags that served only to find these six views during mapping.
        this.downloadAction.setTag(null);
        this.downloadEdit.setTag(null);
        this.downloadRoot.setTag(null);
        this.videoDownloadSpeed.setTag(null);
        this.videoName.setTag(null);
        this.videoThumb.setTag(null);
        setRootTag(root);
        // listeners
        mCallback3 = new OnClickListener(this, 3);
        mCallback1 = new OnClickListener(this, 1);
        mCallback4 = new OnClickListener(this, 4);
        mCallback2 = new OnClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Replaces the pending bits with the full-refresh bit, which also satisfies the 0x6
            // text check.
            mDirtyFlags = 0x4L;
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
    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            // Bit 0x1 has no branch in executeBindings, because the listener is read live in
            // _internalCallbackOnClick; it still makes hasPendingBindings report true.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }
    @Override
    public void setDownloadEntity(@Nullable DownloadItemData DownloadEntity) {
        this.mDownloadEntity = DownloadEntity;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        // Property id 9 here, 4 for the listener.
        notifyPropertyChanged(9);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and zeroing the flags under the lock means bits set by a setter during this pass
        // are kept for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }


        DownloadItemData downloadEntity = mDownloadEntity;
        android.view.View.OnClickListener clickListener = mClickListener;

        java.lang.String downloadEntitySpeed = null;
        java.lang.String downloadEntityTitle = null;
        // Mask 0x6 means the entity changed or a full refresh; for example, flags 0x1 from a
        // listener change skip both entity reads.
        if ((dirtyFlags & 0x6L) != 0) {
                if (downloadEntity != null) {
                    // read downloadEntity.speed
                    downloadEntitySpeed = downloadEntity.getSpeed();
                    // read downloadEntity.title
                    downloadEntityTitle = downloadEntity.getTitle();
                }
        }
        // Attached once per full refresh; the callbacks are fixed objects, so later listener
        // changes need no reattachment.
        if ((dirtyFlags & 0x4L) != 0) {
            this.downloadAction.setOnClickListener(mCallback4);
            this.downloadEdit.setOnClickListener(mCallback3);
            this.downloadRoot.setOnClickListener(mCallback1);
            this.videoThumb.setOnClickListener(mCallback2);
        }
        // Both texts are written together, so a null entity clears the speed and the title at the
        // same time.
        if ((dirtyFlags & 0x6L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.videoDownloadSpeed, downloadEntitySpeed);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.videoName, downloadEntityTitle);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // localize variables for thread safety
        android.view.View.OnClickListener clickListener = mClickListener;
        // clickListener != null
        boolean clickListenerJavaLangObjectNull = false;

        // Reads the field once into a local, so the null check and the call see the same listener.
        clickListenerJavaLangObjectNull = (clickListener) != (null);
        // Only mCallback2 is attached, to videoThumb, so passing videoThumb reports the same view
        // the click came from; ids outside 1 to 4 are ignored.
        if (sourceId == 2) {
            // the thumbnail callback reports the thumbnail view itself
            if (clickListenerJavaLangObjectNull) {
                clickListener.onClick(videoThumb);
            }
        } else if (sourceId == 1 || sourceId == 3 || sourceId == 4) {
            if (clickListenerJavaLangObjectNull) {
                clickListener.onClick(callbackArg_0);
            }
        }
    }
}
