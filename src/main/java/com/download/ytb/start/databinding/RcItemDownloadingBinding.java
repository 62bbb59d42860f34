/*
 * Declares the typed view references and the two bound variables for a list row that shows a
 * download in progress, while a subclass decides how the variables reach the views. The
 * constructor receives each view already located in the inflated row and stores it in a final
 * field. The download entity and the click listener live in protected fields that the subclass
 * setters write and its binding pass reads.
 */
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
 * Extends the AndroidX ViewDataBinding, which runs the subclass's binding pass after a setter
 * requests a rebind.
 */
public abstract class RcItemDownloadingBinding extends ViewDataBinding {

    public final ImageView downloadAction;

    public final ImageView downloadEdit;

    public final ConstraintLayout downloadRoot;

    public final ImageView itemFormat;

    public final View itemMask;

    public final CheckBox selectBox;

    public final TextView videoDownloadProgress;

    public final TextView videoDownloadSpeed;

    public final TextView videoDuration;

    public final TextView videoName;

    public final ImageView videoPlay;

    public final ProgressBar videoProgressbar;

    public final ImageView videoThumb;

    /**
     * Supplies the title and speed texts; a null entity clears both on the next binding pass.
     */
    protected DownloadItemData mDownloadEntity;

    /**
     * Shared by the root, edit, action and thumbnail views and read only when a click arrives.
     */
    protected View.OnClickListener mClickListener;

    /**
     * Arguments must follow this fixed order; the subclass fills them from its bindings array by
     * index.
     */
    protected RcItemDownloadingBinding(Object _bindingComponent, View _root, int _localFieldCount
            , ImageView downloadAction
            , ImageView downloadEdit
            , ConstraintLayout downloadRoot
            , ImageView itemFormat
            , View itemMask
            , CheckBox selectBox
            , TextView videoDownloadProgress
            , TextView videoDownloadSpeed
            , TextView videoDuration
            , TextView videoName
            , ImageView videoPlay
            , ProgressBar videoProgressbar
            , ImageView videoThumb
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.downloadAction = downloadAction;
        this.downloadEdit = downloadEdit;
        this.downloadRoot = downloadRoot;
        this.itemFormat = itemFormat;
        this.itemMask = itemMask;
        this.selectBox = selectBox;
        this.videoDownloadProgress = videoDownloadProgress;
        this.videoDownloadSpeed = videoDownloadSpeed;
        this.videoDuration = videoDuration;
        this.videoName = videoName;
        this.videoPlay = videoPlay;
        this.videoProgressbar = videoProgressbar;
        this.videoThumb = videoThumb;
    }
    /**
     * Implementations store the entity, mark it dirty and request a rebind instead of writing to
     * views directly.
     */
    public abstract void setDownloadEntity(@Nullable DownloadItemData downloadEntity);
            public DownloadItemData getDownloadEntity() {
        return mDownloadEntity;
    }
            /**
             * A null listener is accepted and turns row clicks into no-ops.
             */
            public abstract void setClickListener(@Nullable View.OnClickListener clickListener);


}
