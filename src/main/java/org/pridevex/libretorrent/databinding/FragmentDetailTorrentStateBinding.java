/*
 * Declares the eleven text-view references and the view model field for the state binding. A
 * subclass locates the views in the layout and passes them to the constructor, which stores them
 * after the base ViewDataBinding is set up.
 */
package org.pridevex.libretorrent.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import org.pridevex.libretorrent.ui.detailtorrent.DetailTorrentViewModel;

public abstract class FragmentDetailTorrentStateBinding extends ViewDataBinding {
    /**
     * Read by the subclass on each rebind to reach viewModel.info.
     */
    protected DetailTorrentViewModel mViewModel;
    public final TextView ETA;
    public final TextView activeTime;
    public final TextView availability;
    public final TextView downloading;
    public final TextView leechers;
    public final TextView pieces;
    public final TextView seedingTime;
    public final TextView seeds;
    public final TextView shareRatio;
    public final TextView speed;
    public final TextView uploaded;

    protected FragmentDetailTorrentStateBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView ETA
        , TextView activeTime
        , TextView availability
        , TextView downloading
        , TextView leechers
        , TextView pieces
        , TextView seedingTime
        , TextView seeds
        , TextView shareRatio
        , TextView speed
        , TextView uploaded
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.ETA = ETA;
        this.activeTime = activeTime;
        this.availability = availability;
        this.downloading = downloading;
        this.leechers = leechers;
        this.pieces = pieces;
        this.seedingTime = seedingTime;
        this.seeds = seeds;
        this.shareRatio = shareRatio;
        this.speed = speed;
        this.uploaded = uploaded;
    }
    /**
     * Implementations store the model and schedule a rebind, so all the text views are refilled
     * from it.
     */
    public abstract void setViewModel(DetailTorrentViewModel viewModel);
}
