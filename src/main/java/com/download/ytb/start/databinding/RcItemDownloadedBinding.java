package com.download.ytb.start.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.ViewDataBinding;

import com.syrenor.dao.gen.DownloadItemData;

/**
 * Binding for one downloaded-file list item; the view fields are final and assigned once in the
 * constructor, so callers read them but never swap them.
 */
public abstract class RcItemDownloadedBinding extends ViewDataBinding {

    public final ImageView downloadAction;

    public final ImageView downloadEdit;

    public final ConstraintLayout downloadRoot;

    public final View itemMask;

    public final ImageView redDet;

    public final CheckBox selectBox;

    public final TextView videoDuration;

    public final TextView videoName;

    public final ImageView videoPlay;

    public final ProgressBar videoProgressbar;

    public final TextView videoSize;

    public final ImageView videoThumb;

    /**
     * Read by getDownloadEntity; the only setter is the abstract setDownloadEntity, which the subclass
     * implements and which also schedules a rebind.
     */
    protected DownloadItemData mDownloadEntity;

    /**
     * Set only through the abstract setClickListener; this class has no getter for it, so only
     * subclasses read it.
     */
    protected View.OnClickListener mClickListener;

    /**
     * The twelve views arrive already resolved from the inflated layout; their order here must
     * match the casts the subclass passes in.
     */
    protected RcItemDownloadedBinding(Object _bindingComponent,
                                           View _root, int _localFieldCount,
                                           ImageView downloadAction,
                                           ImageView downloadEdit,
                                           ConstraintLayout downloadRoot,
                                           View itemMask,
                                           ImageView redDet,
                                           CheckBox selectBox,
                                           TextView videoDuration,
                                           TextView videoName,
                                           ImageView videoPlay,
                                           ProgressBar videoProgressbar,
                                           TextView videoSize, ImageView videoThumb) {
        // _localFieldCount tells ViewDataBinding how many observable slots to track for this
        // layout.
        super(_bindingComponent, _root, _localFieldCount);
        this.downloadAction = downloadAction;
        this.downloadEdit = downloadEdit;
        this.downloadRoot = downloadRoot;
        this.itemMask = itemMask;
        this.redDet = redDet;
        this.selectBox = selectBox;
        this.videoDuration = videoDuration;
        this.videoName = videoName;
        this.videoPlay = videoPlay;
        this.videoProgressbar = videoProgressbar;
        this.videoSize = videoSize;
        this.videoThumb = videoThumb;
    }

    /**
     * Null is allowed; with a null downloadEntity the subclass writes a null name into videoName.
     */
    public abstract void setDownloadEntity(@Nullable DownloadItemData downloadEntity);

    /**
     * Returns the last entity set, or null before any has been set.
     */
    public DownloadItemData getDownloadEntity() {
        return mDownloadEntity;
    }

    /**
     * Null is allowed; clicks still reach the internal callbacks but are then dropped.
     */
    public abstract void setClickListener(@Nullable View.OnClickListener clickListener);
}
