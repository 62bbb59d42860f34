/*
 * Binds a pieces screen to a DetailTorrentViewModel. It watches the view model's info object and,
 * on each rebind, reads the piece count and piece length from meta info and the downloaded pieces
 * from advanced info. From these it fills a summary text and switches between a progress bar and
 * the piece content. setViewModel, invalidateAll and onFieldChange record changes as bits in
 * mDirtyFlags. executeBindings then takes and clears those bits and updates only the views whose
 * masks match.
 */
package org.pridevex.libretorrent.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import org.pridevex.libretorrent.BR;
import org.pridevex.libretorrent.R;
import org.pridevex.libretorrent.core.model.data.AdvancedTorrentInfo;
import org.pridevex.libretorrent.core.model.data.metainfo.TorrentMetaInfo;
import org.pridevex.libretorrent.core.utils.BindingAdapterUtils;
import org.pridevex.libretorrent.ui.detailtorrent.DetailTorrentViewModel;
import org.pridevex.libretorrent.ui.detailtorrent.TorrentDetailsInfo;
import org.pridevex.libretorrent.ui.detailtorrent.pages.pieces.PiecesView;

public class FragmentDetailTorrentPiecesBindingImpl extends FragmentDetailTorrentPiecesBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only piece_map is found by id, into slot 4; slots 0 to 3 are found through their binding
        // tags, which the constructor then clears with setTag(null).
        sViewsWithIds.put(R.id.piece_map, 4);
    }
    // views
    private final LinearLayout mboundView3;

    public FragmentDetailTorrentPiecesBindingImpl(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private FragmentDetailTorrentPiecesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 reserves one observed-object slot, used at index 0 for viewModel.info in
        // executeBindings.
        super(bindingComponent, root, 1
            , (ContentLoadingProgressBar) bindings[2]
            , (PiecesView) bindings[4]
            , (NestedScrollView) bindings[0]
            , (TextView) bindings[1]
            );
        this.initProgress.setTag(null);
        this.mboundView3 = (LinearLayout) bindings[3];
        this.mboundView3.setTag(null);
        this.pieceMapScrollView.setTag(null);
        this.piecesCount.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning only 0x10 still gives a full pass, because 0x10 is part of every mask
                // tested in executeBindings (0x1f, 0x1b and 0x10).
                mDirtyFlags = 0x10L;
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
     * Returns false for any id other than BR.viewModel, so a caller can tell the variable is not
     * in this layout; a value of another type fails on the cast.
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
            // The bit is set after the field is written, so the rebind scheduled here reads the
            // new view model; 0x2 is in every mask, so all views refresh.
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
     * Turns a property change on the observed info object into a dirty bit: 0x1 for any property
     * (_all), 0x4 for advancedInfo, 0x8 for metaInfo; 0x2 comes from setViewModel and 0x10 from
     * invalidateAll. Returning true schedules a rebind; other property ids return false and
     * trigger nothing.
     */
    private boolean onChangeViewModelInfo(TorrentDetailsInfo ViewModelInfo, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
                return true;
            }
        }
        else if (fieldId == BR.advancedInfo) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
                return true;
            }
        }
        else if (fieldId == BR.metaInfo) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the bits together under the lock means a change made while views
            // are updating sets fresh bits and gets its own pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String viewModelInfoString = null;
        AdvancedTorrentInfo viewModelInfoAdvancedInfo = null;
        TorrentDetailsInfo viewModelInfo = null;
        int viewModelInfoAdvancedInfoDownloadedPieces = 0;
        TorrentMetaInfo viewModelInfoMetaInfo = null;
        int viewModelInfoMetaInfoNumPieces = 0;
        boolean viewModelInfoMetaInfoNumPiecesInt0 = false;
        int viewModelInfoMetaInfoPieceLength = 0;
        int initProgressVisibility = 0;
        DetailTorrentViewModel viewModel = mViewModel;
        int mboundView3Visibility = 0;

        if ((dirtyFlags & 0x1fL) != 0) {



                    if (viewModel != null) {
                        // read viewModel.info
                        viewModelInfo = viewModel.info;
                    }
                    // Moves the slot 0 listener onto the current info object; with a null view
                    // model it registers null, so info changes go unheard until a model is set.
                    updateRegistration(0, viewModelInfo);


                    if (viewModelInfo != null) {
                        // read viewModel.info.advancedInfo
                        viewModelInfoAdvancedInfo = viewModelInfo.getAdvancedInfo();
                        // read viewModel.info.metaInfo
                        viewModelInfoMetaInfo = viewModelInfo.getMetaInfo();
                    }


                    if (viewModelInfoAdvancedInfo != null) {
                        // read viewModel.info.advancedInfo.downloadedPieces
                        viewModelInfoAdvancedInfoDownloadedPieces = viewModelInfoAdvancedInfo.downloadedPieces;
                    }
                    if (viewModelInfoMetaInfo != null) {
                        // read viewModel.info.metaInfo.numPieces
                        viewModelInfoMetaInfoNumPieces = viewModelInfoMetaInfo.numPieces;
                        // read viewModel.info.metaInfo.pieceLength
                        viewModelInfoMetaInfoPieceLength = viewModelInfoMetaInfo.pieceLength;
                    }
                // 0x1b leaves out 0x4, so an advancedInfo change alone keeps the visibility as it
                // is, since that depends only on numPieces; a metaInfo change (0x8) recomputes it.
                if ((dirtyFlags & 0x1bL) != 0) {

                        // read viewModel.info.metaInfo.numPieces == 0
                        viewModelInfoMetaInfoNumPiecesInt0 = (viewModelInfoMetaInfoNumPieces) == (0);
                    if((dirtyFlags & 0x1bL) != 0) {
                        if(viewModelInfoMetaInfoNumPiecesInt0) {
                                dirtyFlags |= 0x40L;
                                dirtyFlags |= 0x100L;
                        }
                        else {
                                dirtyFlags |= 0x20L;
                                dirtyFlags |= 0x80L;
                        }
                    }


                        // the progress bar is shown while the piece count is still unknown
                        initProgressVisibility = ((viewModelInfoMetaInfoNumPiecesInt0) ? (View.VISIBLE) : (View.GONE));
                        // The piece content is the inverse. With numPieces 0, which includes a
                        // null meta info, the progress bar is VISIBLE and this layout GONE; with
                        // numPieces 120 it is the other way round.
                        mboundView3Visibility = ((viewModelInfoMetaInfoNumPiecesInt0) ? (View.GONE) : (View.VISIBLE));
                }
        }
        if ((dirtyFlags & 0x1fL) != 0) {

                viewModelInfoString = BindingAdapterUtils.formatPiecesInfo(getRoot().getContext(), viewModelInfoAdvancedInfoDownloadedPieces, viewModelInfoMetaInfoNumPieces, viewModelInfoMetaInfoPieceLength);
        }
        if ((dirtyFlags & 0x1bL) != 0) {

            this.initProgress.setVisibility(initProgressVisibility);
            this.mboundView3.setVisibility(mboundView3Visibility);
        }
        if ((dirtyFlags & 0x10L) != 0) {

            // Bottom padding is fab_size plus fab_margin; bit 0x10 comes only from invalidateAll,
            // so property changes never reapply it.
            ViewBindingAdapter.setPaddingBottom(this.pieceMapScrollView, (this.pieceMapScrollView.getResources().getDimension(R.dimen.fab_size) + this.pieceMapScrollView.getResources().getDimension(R.dimen.fab_margin)));
        }
        if ((dirtyFlags & 0x1fL) != 0) {

            TextViewBindingAdapter.setText(this.piecesCount, viewModelInfoString);
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
