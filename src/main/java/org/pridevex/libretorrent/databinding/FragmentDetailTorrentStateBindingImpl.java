/*
 * Fills eleven text views with a torrent's state from a DetailTorrentViewModel. Speeds, progress,
 * ETA and uploaded bytes come from the torrent info. Peer counts, active and seeding times,
 * availability and share ratio come from the advanced info. A pieces summary is built from both
 * advanced and meta info. The binding observes viewModel.info in local slot 0, so its property
 * changes reach onFieldChange, which turns them into bits in mDirtyFlags. executeBindings takes
 * and clears those bits and recomputes only the groups whose masks match, each group reading just
 * its own sub-object of info.
 */
package org.pridevex.libretorrent.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import org.pridevex.libretorrent.BR;
import org.pridevex.libretorrent.R;
import org.pridevex.libretorrent.core.model.data.AdvancedTorrentInfo;
import org.pridevex.libretorrent.core.model.data.TorrentInfo;
import org.pridevex.libretorrent.core.model.data.metainfo.TorrentMetaInfo;
import org.pridevex.libretorrent.core.utils.BindingAdapterUtils;
import org.pridevex.libretorrent.core.utils.DateUtils;
import org.pridevex.libretorrent.ui.detailtorrent.DetailTorrentViewModel;
import org.pridevex.libretorrent.ui.detailtorrent.TorrentDetailsInfo;

public class FragmentDetailTorrentStateBindingImpl extends FragmentDetailTorrentStateBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // With no id table, all twelve slots are found through binding tags, which the constructor
        // clears afterwards.
        sViewsWithIds = null;
    }
    // views
    private final NestedScrollView mboundView0;

    public FragmentDetailTorrentStateBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    private FragmentDetailTorrentStateBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slot order differs from argument order. Slot 0 is the root scroll view, then 1 speed, 2
        // seeds, 3 leechers, 4 downloading, 5 ETA, 6 uploaded, 7 shareRatio, 8 activeTime, 9
        // seedingTime, 10 pieces and 11 availability. The 1 reserves one observed-object slot.
        super(bindingComponent, root, 1
            , (TextView) bindings[5]
            , (TextView) bindings[8]
            , (TextView) bindings[11]
            , (TextView) bindings[4]
            , (TextView) bindings[3]
            , (TextView) bindings[10]
            , (TextView) bindings[9]
            , (TextView) bindings[2]
            , (TextView) bindings[7]
            , (TextView) bindings[1]
            , (TextView) bindings[6]
            );
        this.ETA.setTag(null);
        this.activeTime.setTag(null);
        this.availability.setTag(null);
        this.downloading.setTag(null);
        this.leechers.setTag(null);
        this.mboundView0 = (NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.pieces.setTag(null);
        this.seedingTime.setTag(null);
        this.seeds.setTag(null);
        this.shareRatio.setTag(null);
        this.speed.setTag(null);
        this.uploaded.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x20 alone triggers a full pass because it is part of every mask in
                // executeBindings (0x3f, 0x27, 0x3b, 0x2b and 0x20).
                mDirtyFlags = 0x20L;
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
     * Returns false for any other id; a value that is not a DetailTorrentViewModel fails on the
     * cast.
     */
    public boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        if (BR.viewModel == variableId) {
            setViewModel((DetailTorrentViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(DetailTorrentViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Set after the field is written, so the scheduled rebind reads the new model; 0x2 is
            // in every group mask, so a new model refreshes every text view.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelInfo((TorrentDetailsInfo) object, fieldId);
        }
        return false;
    }
    /**
     * Bit legend: 0x1 any property of info, 0x2 view model, 0x4 torrentInfo, 0x8 advancedInfo,
     * 0x10 metaInfo, 0x20 invalidateAll. Returning true schedules a rebind; unknown property ids
     * return false.
     */
    private boolean onChangeViewModelInfo(TorrentDetailsInfo ViewModelInfo, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
                return true;
            }
        }
        else if (fieldId == BR.torrentInfo) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
                return true;
            }
        }
        else if (fieldId == BR.advancedInfo) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
                return true;
            }
        }
        else if (fieldId == BR.metaInfo) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the bits together under the lock keeps a change made during binding
        // from being lost, because it sets new bits and causes another pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelInfoTorrentInfoETAString = null;
        String viewModelInfoTorrentInfoProgressString = null;
        String viewModelInfoTorrentInfoSpeedString = null;
        long viewModelInfoTorrentInfoUploaded = 0;
        double viewModelInfoAdvancedInfoAvailability = 0.0;
        double viewModelInfoAdvancedInfoShareRatio = 0.0;
        String viewModelInfoAdvancedInfoActiveTimeString = null;
        String viewModelInfoAdvancedInfoSeedingTimeString = null;
        String viewModelInfoAdvancedInfoLeechersString = null;
        String viewModelInfoAdvancedInfoSeedsString = null;
        String viewModelInfoPiecesString = null;
        TorrentDetailsInfo viewModelInfo = null;
        TorrentInfo viewModelInfoTorrentInfo = null;
        AdvancedTorrentInfo viewModelInfoAdvancedInfo = null;
        TorrentMetaInfo viewModelInfoMetaInfo = null;
        long viewModelInfoTorrentInfoDownloaded = 0;
        long viewModelInfoTorrentInfoTotalBytes = 0;
        int viewModelInfoTorrentInfoProgress = 0;
        long viewModelInfoTorrentInfoDownSpeed = 0;
        long viewModelInfoTorrentInfoUpSpeed = 0;
        long viewModelInfoTorrentInfoETA = 0;
        int viewModelInfoAdvancedInfoLeechers = 0;
        int viewModelInfoAdvancedInfoTotalLeechers = 0;
        int viewModelInfoAdvancedInfoSeeds = 0;
        int viewModelInfoAdvancedInfoTotalSeeds = 0;
        long viewModelInfoAdvancedInfoActiveTime = 0;
        long viewModelInfoAdvancedInfoSeedingTime = 0;
        int viewModelInfoAdvancedInfoDownloadedPieces = 0;
        int viewModelInfoMetaInfoNumPieces = 0;
        int viewModelInfoMetaInfoPieceLength = 0;
        DetailTorrentViewModel viewModel = mViewModel;

        if ((dirtyFlags & 0x3fL) != 0) {



                    if (viewModel != null) {
                        // read viewModel.info
                        viewModelInfo = viewModel.info;
                    }
                    // Re-points the slot 0 observer at the current info object; a null view model
                    // registers null, which stops info changes from arriving.
                    updateRegistration(0, viewModelInfo);


                // 0x27 is 0x20|0x4|0x2|0x1, the torrentInfo group, so advancedInfo or metaInfo
                // changes skip these reads and this formatting.
                if ((dirtyFlags & 0x27L) != 0) {


                        if (viewModelInfo != null) {
                            // read viewModel.info.torrentInfo
                            viewModelInfoTorrentInfo = viewModelInfo.getTorrentInfo();
                        }


                        // If torrentInfo is null, these values stay 0 and are still formatted and
                        // set, so the views show zero values instead of keeping old text.
                        if (viewModelInfoTorrentInfo != null) {
                            // read viewModel.info.torrentInfo.receivedBytes
                            viewModelInfoTorrentInfoDownloaded = viewModelInfoTorrentInfo.getReceivedBytes();
                            // read viewModel.info.torrentInfo.progress
                            viewModelInfoTorrentInfoProgress = viewModelInfoTorrentInfo.getProgress();
                            // read viewModel.info.torrentInfo.downloadSpeed
                            viewModelInfoTorrentInfoDownSpeed = viewModelInfoTorrentInfo.getDownloadSpeed();
                            // read viewModel.info.torrentInfo.uploadSpeed
                            viewModelInfoTorrentInfoUpSpeed = viewModelInfoTorrentInfo.getUploadSpeed();
                            // read viewModel.info.torrentInfo.totalBytes
                            viewModelInfoTorrentInfoTotalBytes = viewModelInfoTorrentInfo.getTotalBytes();
                            // read viewModel.info.torrentInfo.uploadedBytes
                            viewModelInfoTorrentInfoUploaded = viewModelInfoTorrentInfo.getUploadedBytes();
                            // read viewModel.info.torrentInfo.ETA
                            viewModelInfoTorrentInfoETA = viewModelInfoTorrentInfo.getETA();
                        }
                        // formatSpeed receives the upload speed before the download speed.
                        viewModelInfoTorrentInfoSpeedString = BindingAdapterUtils.formatSpeed(getRoot().getContext(), viewModelInfoTorrentInfoUpSpeed, viewModelInfoTorrentInfoDownSpeed);
                        viewModelInfoTorrentInfoProgressString = BindingAdapterUtils.formatProgress(getRoot().getContext(), viewModelInfoTorrentInfoDownloaded, viewModelInfoTorrentInfoTotalBytes, viewModelInfoTorrentInfoProgress);
                        viewModelInfoTorrentInfoETAString = BindingAdapterUtils.formatETA(getRoot().getContext(), viewModelInfoTorrentInfoETA);
                }
                // 0x3b is 0x20|0x10|0x8|0x2|0x1, covering advancedInfo and metaInfo changes
                // because the pieces text needs both; a torrentInfo change (0x4) skips this block.
                if ((dirtyFlags & 0x3bL) != 0) {


                        if (viewModelInfo != null) {
                            // read viewModel.info.advancedInfo
                            viewModelInfoAdvancedInfo = viewModelInfo.getAdvancedInfo();
                            // read viewModel.info.metaInfo
                            viewModelInfoMetaInfo = viewModelInfo.getMetaInfo();
                        }

                    // 0x2b drops 0x10, so a metaInfo change alone refreshes only the pieces text,
                    // not the peer, time, availability and ratio views.
                    if ((dirtyFlags & 0x2bL) != 0) {

                        if (viewModelInfoAdvancedInfo != null) {
                            // read viewModel.info.advancedInfo.totalLeechers
                            viewModelInfoAdvancedInfoTotalLeechers = viewModelInfoAdvancedInfo.totalLeechers;
                            // read viewModel.info.advancedInfo.totalSeeds
                            viewModelInfoAdvancedInfoTotalSeeds = viewModelInfoAdvancedInfo.totalSeeds;
                            // read viewModel.info.advancedInfo.activeTime
                            viewModelInfoAdvancedInfoActiveTime = viewModelInfoAdvancedInfo.activeTime;
                            // read viewModel.info.advancedInfo.availability
                            viewModelInfoAdvancedInfoAvailability = viewModelInfoAdvancedInfo.availability;
                            // read viewModel.info.advancedInfo.leechers
                            viewModelInfoAdvancedInfoLeechers = viewModelInfoAdvancedInfo.leechers;
                            // read viewModel.info.advancedInfo.shareRatio
                            viewModelInfoAdvancedInfoShareRatio = viewModelInfoAdvancedInfo.shareRatio;
                            // read viewModel.info.advancedInfo.seeds
                            viewModelInfoAdvancedInfoSeeds = viewModelInfoAdvancedInfo.seeds;
                            // read viewModel.info.advancedInfo.seedingTime
                            viewModelInfoAdvancedInfoSeedingTime = viewModelInfoAdvancedInfo.seedingTime;
                        }
                        viewModelInfoAdvancedInfoActiveTimeString = DateUtils.formatElapsedTime(getRoot().getContext(), viewModelInfoAdvancedInfoActiveTime);
                        // read @string/torrent_peers_template
                        viewModelInfoAdvancedInfoLeechersString = this.leechers.getResources().getString(R.string.torrent_peers_template, viewModelInfoAdvancedInfoLeechers, viewModelInfoAdvancedInfoTotalLeechers);
                        // read @string/torrent_peers_template
                        viewModelInfoAdvancedInfoSeedsString = this.seeds.getResources().getString(R.string.torrent_peers_template, viewModelInfoAdvancedInfoSeeds, viewModelInfoAdvancedInfoTotalSeeds);
                        viewModelInfoAdvancedInfoSeedingTimeString = DateUtils.formatElapsedTime(getRoot().getContext(), viewModelInfoAdvancedInfoSeedingTime);
                    }
                        // These reads sit outside the 0x2b block, so they also run when only
                        // metaInfo changed; the pieces text still needs the downloaded count then.
                        if (viewModelInfoAdvancedInfo != null) {
                            // read viewModel.info.advancedInfo.downloadedPieces
                            viewModelInfoAdvancedInfoDownloadedPieces = viewModelInfoAdvancedInfo.downloadedPieces;
                        }
                        if (viewModelInfoMetaInfo != null) {
                            // read viewModel.info.metaInfo.pieceLength
                            viewModelInfoMetaInfoPieceLength = viewModelInfoMetaInfo.pieceLength;
                            // read viewModel.info.metaInfo.numPieces
                            viewModelInfoMetaInfoNumPieces = viewModelInfoMetaInfo.numPieces;
                        }
                        viewModelInfoPiecesString = BindingAdapterUtils.formatPieces(getRoot().getContext(), viewModelInfoAdvancedInfoDownloadedPieces, viewModelInfoMetaInfoNumPieces, viewModelInfoMetaInfoPieceLength);
                }
        }
        if ((dirtyFlags & 0x27L) != 0) {

            TextViewBindingAdapter.setText(this.ETA, viewModelInfoTorrentInfoETAString);
            TextViewBindingAdapter.setText(this.downloading, viewModelInfoTorrentInfoProgressString);
            TextViewBindingAdapter.setText(this.speed, viewModelInfoTorrentInfoSpeedString);
            // formatFileSize and formatFloat are given the target view and write into it
            // themselves instead of returning a string.
            BindingAdapterUtils.formatFileSize(this.uploaded, viewModelInfoTorrentInfoUploaded, (String) null);
        }
        if ((dirtyFlags & 0x2bL) != 0) {

            TextViewBindingAdapter.setText(this.activeTime, viewModelInfoAdvancedInfoActiveTimeString);
            BindingAdapterUtils.formatFloat(this.availability, viewModelInfoAdvancedInfoAvailability, 0);
            TextViewBindingAdapter.setText(this.leechers, viewModelInfoAdvancedInfoLeechersString);
            TextViewBindingAdapter.setText(this.seedingTime, viewModelInfoAdvancedInfoSeedingTimeString);
            TextViewBindingAdapter.setText(this.seeds, viewModelInfoAdvancedInfoSeedsString);
            BindingAdapterUtils.formatFloat(this.shareRatio, viewModelInfoAdvancedInfoShareRatio, 0);
        }
        if ((dirtyFlags & 0x20L) != 0) {

            // Padding is fab_size plus fab_margin; bit 0x20 comes only from invalidateAll, so
            // property changes never reapply it.
            ViewBindingAdapter.setPaddingBottom(this.mboundView0, (this.mboundView0.getResources().getDimension(R.dimen.fab_size) + this.mboundView0.getResources().getDimension(R.dimen.fab_margin)));
        }
        if ((dirtyFlags & 0x3bL) != 0) {

            // Uses mask 0x3b, the same as the block that computed the pieces text.
            TextViewBindingAdapter.setText(this.pieces, viewModelInfoPiecesString);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
