/*
 * Binds a downloaded-video row: the video bean supplies the title text, and three clickable views
 * share one click listener. Setters store their value, set a bit in mDirtyFlags and request a
 * rebind, and executeBindings later takes and clears those bits under the object lock and touches
 * only the views that depend on them. Bit 0x1 is the bean, 0x2 the listener, 0x4 a full refresh.
 * Each click goes through a numbered callback into _internalCallbackOnClick, which forwards the
 * view to the listener current at that moment.
 */
package com.download.ytb.start.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.download.ytb.start.generated.callback.OnClickListener;

public class RcItemDownloadedVideoBindingImpl extends RcItemDownloadedVideoBinding implements OnClickListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots in the bindings array; slots 0 to 3 hold the views found by tag
     * instead (root, name, edit, action).
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.download.ytb.start.R.id.item_mask, 4);
        sViewsWithIds.put(com.download.ytb.start.R.id.select_box, 5);
        sViewsWithIds.put(com.download.ytb.start.R.id.video_thumb, 6);
        sViewsWithIds.put(com.download.ytb.start.R.id.video_play, 7);
        sViewsWithIds.put(com.download.ytb.start.R.id.red_det, 8);
        sViewsWithIds.put(com.download.ytb.start.R.id.video_duration, 9);
        sViewsWithIds.put(com.download.ytb.start.R.id.video_progressbar, 10);
        sViewsWithIds.put(com.download.ytb.start.R.id.video_size, 11);
    }
    /**
     * Callbacks 1, 2 and 3 carry their own ids, so one dispatch method can tell the root, edit and
     * action views apart.
     */
    @Nullable
    private final android.view.View.OnClickListener mCallback2;
    @Nullable
    private final android.view.View.OnClickListener mCallback3;
    @Nullable
    private final android.view.View.OnClickListener mCallback1;
    /**
     * Starts with every bit set until the constructor's invalidateAll narrows it to 0x4.
     */
    private long mDirtyFlags = -1;
    public RcItemDownloadedVideoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // Twelve is the slot count, one for each of indices 0 to 11 used by the private
        // constructor.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private RcItemDownloadedVideoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (android.widget.ImageView) bindings[3] /* downloadAction */
                , (android.widget.ImageView) bindings[2] /* downloadEdit */
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0] /* downloadRoot */
                , (android.view.View) bindings[4] /* itemMask */
                , (android.widget.ImageView) bindings[8] /* redDet */
                , (android.widget.CheckBox) bindings[5] /* selectBox */
                , (android.widget.TextView) bindings[9] /* videoDuration */
                , (android.widget.TextView) bindings[1] /* videoName */
                , (android.widget.ImageView) bindings[7] /* videoPlay */
                , (android.widget.ProgressBar) bindings[10] /* videoProgressbar */
                , (android.widget.TextView) bindings[11] /* videoSize */
                , (android.widget.ImageView) bindings[6] /* videoThumb */
        );
        // Clears the tags that were used only to locate these views during mapping.
        this.downloadAction.setTag(null);
        this.downloadEdit.setTag(null);
        this.downloadRoot.setTag(null);
        this.videoName.setTag(null);
        setRootTag(root);
        // listeners
        mCallback2 = new OnClickListener(this, 2);
        mCallback3 = new OnClickListener(this, 3);
        mCallback1 = new OnClickListener(this, 1);
        // Marks a full refresh, so the first binding pass attaches listeners and sets the title.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Assigns rather than ORs, replacing any pending bits with the single full-refresh
            // bit; 0x4 also satisfies the 0x5 text check.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit, including one whose branch updates no view, counts as pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 40 and 4 are the same ones the setters pass to notifyPropertyChanged; any other id
        // is rejected with false.
        if (40 == variableId) {
            setVideoBean((com.syrenor.spn.music.VideoBean) variable);
        }
        else if (4 == variableId) {
            setClickListener((android.view.View.OnClickListener) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVideoBean(@Nullable com.syrenor.spn.music.VideoBean VideoBean) {
        this.mVideoBean = VideoBean;
        synchronized(this) {
            // For example, a bean set after a full refresh makes the flags 0x5, while a bean set
            // alone leaves them at 0x1.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(40);
        // The rebind is only requested here; views change later in executeBindings.
        super.requestRebind();
    }

    @Override
    public void setClickListener(@Nullable android.view.View.OnClickListener ClickListener) {
        this.mClickListener = ClickListener;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(4);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Copies and clears the bits under the lock, so a setter that runs during this pass sets
        // new bits for the next pass and is not lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        com.syrenor.spn.music.VideoBean videoBean = mVideoBean;
        android.view.View.OnClickListener clickListener = mClickListener;

        java.lang.String videoBeanDisplayName = null;
        // Mask 0x5 means the bean changed or a full refresh; with flags 0x2 alone the bean is not
        // read at all.
        if ((dirtyFlags & 0x5L) != 0) {
                if (videoBean != null) {
                    // read videoBean.displayName
                    videoBeanDisplayName = videoBean.getDisplayName();
                }
        }
        // Listeners are attached only on a full refresh, because they are fixed objects; a
        // listener change needs no reattachment since the callback reads mClickListener live.
        if ((dirtyFlags & 0x4L) != 0) {
            this.downloadAction.setOnClickListener(mCallback3);
            this.downloadEdit.setOnClickListener(mCallback2);
            this.downloadRoot.setOnClickListener(mCallback1);
        }
        // A null bean leaves the name null, so the title is cleared rather than kept.
        if ((dirtyFlags & 0x5L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.videoName, videoBeanDisplayName);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0) {
        // only callbacks 1-3 are bound; each forwards to the click listener
        if (sourceId < 1 || sourceId > 3) {
            return;
        }
        // localize variables for thread safety
        android.view.View.OnClickListener clickListener = mClickListener;
        // clickListener != null
        boolean clickListenerJavaLangObjectNull = false;

        // Reads the field once into a local, so a concurrent setClickListener(null) cannot null it
        // between check and call.
        clickListenerJavaLangObjectNull = (clickListener) != (null);
        if (clickListenerJavaLangObjectNull) {
            clickListener.onClick(callbackArg_0);
        }
    }
}
