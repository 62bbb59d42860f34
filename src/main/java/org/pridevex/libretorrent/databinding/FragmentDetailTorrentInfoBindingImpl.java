/*
 * Binds a detail torrent view model to the torrent info screen. It copies the name, save folder,
 * size, file count, free space, torrent id, dates, metadata fields and a sequential-download
 * checkbox into views, and writes checkbox changes back to the model. Observers on the model's
 * mutableParams (slot 0) and info (slot 1) objects call onFieldChange, which turns each changed
 * property into a bit in mDirtyFlags; setViewModel and invalidateAll also set bits, and each then
 * requests a rebind. executeBindings later takes and clears those bits under the object lock,
 * reads only the values whose bits are set, re-registers the observed objects and pushes the
 * results to views.
 */
package org.pridevex.libretorrent.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;

import org.pridevex.libretorrent.BR;
import org.pridevex.libretorrent.R;
import org.pridevex.libretorrent.core.model.data.Priority;
import org.pridevex.libretorrent.core.model.data.TorrentInfo;
import org.pridevex.libretorrent.core.model.data.entity.Torrent;
import org.pridevex.libretorrent.core.model.data.metainfo.TorrentMetaInfo;
import org.pridevex.libretorrent.core.utils.BindingAdapterUtils;
import org.pridevex.libretorrent.ui.detailtorrent.DetailTorrentViewModel;
import org.pridevex.libretorrent.ui.detailtorrent.TorrentDetailsInfo;
import org.pridevex.libretorrent.ui.detailtorrent.TorrentDetailsMutableParams;

public class FragmentDetailTorrentInfoBindingImpl extends FragmentDetailTorrentInfoBinding  {

    /**
     * No included layouts, so mapBindings gets null here.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps views that have an id but no binding expression to array slots 15–20; they are found by
     * id and passed to the base class like the bound views.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.edit_name_button, 15);
        sViewsWithIds.put(R.id.folder_chooser_button, 16);
        sViewsWithIds.put(R.id.layout_torrent_size_and_count, 17);
        sViewsWithIds.put(R.id.layout_torrent_added, 18);
        sViewsWithIds.put(R.id.header_comment, 19);
        sViewsWithIds.put(R.id.header_torrent_created_in_program, 20);
    }
    /**
     * Root scroll view from slot 0; executeBindings sets its bottom padding on a full refresh.
     */
    @NonNull
    private final NestedScrollView mboundView0;

    // Writes the checkbox state back to viewModel.mutableParams.sequentialDownload
    private InverseBindingListener sequentialDownloadandroidCheckedAttrChanged = new InverseBindingListener() {
        @Override
        public void onChange() {
            // Runs when the checkbox's checked state changes, once executeBindings has attached
            // this listener; with no view model or no mutableParams the new state is not stored
            // anywhere.
            boolean sequentialDownloadIsChecked = sequentialDownload.isChecked();
            DetailTorrentViewModel viewModel = mViewModel;
            if (viewModel != null) {
                TorrentDetailsMutableParams viewModelMutableParams = viewModel.mutableParams;
                if (viewModelMutableParams != null) {
                    viewModelMutableParams.setSequentialDownload(sequentialDownloadIsChecked);
                }
            }
        }
    };

    /**
     * Starts with all bits set, so a binding is pending from creation; the constructor then
     * replaces it with 0x400 through invalidateAll. Bits: 0x1 mutableParams, 0x2 info, 0x4
     * viewModel, 0x8 name, 0x10 sequentialDownload, 0x20 dirName, 0x40 torrentInfo, 0x80
     * storageFreeSpace, 0x100 torrent, 0x200 metaInfo, 0x400 full refresh.
     */
    private long mDirtyFlags = -1L;

    public FragmentDetailTorrentInfoBindingImpl(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings fills a 21-slot array: the root in slot 0, the expression-bound views in
        // slots 1–14 and the id-only views from sViewsWithIds in slots 15–20.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds));
    }
    private FragmentDetailTorrentInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The count 2 reserves observer slots 0 and 1 for mutableParams and info; the array slots
        // are handed to the base class in its field order.
        super(bindingComponent, root, 2
            , (TextView) bindings[12]
            , (TextView) bindings[10]
            , (TextView) bindings[8]
            , (ImageButton) bindings[15]
            , (TextView) bindings[6]
            , (ImageButton) bindings[16]
            , (TextView) bindings[5]
            , (TextView) bindings[7]
            , (TextView) bindings[19]
            , (TextView) bindings[20]
            , (LinearLayout) bindings[9]
            , (LinearLayout) bindings[18]
            , (LinearLayout) bindings[11]
            , (LinearLayout) bindings[13]
            , (LinearLayout) bindings[17]
            , (TextView) bindings[1]
            , (TextView) bindings[2]
            , (CheckBox) bindings[3]
            , (TextView) bindings[4]
            , (TextView) bindings[14]
            );
        // Clears the markers that mapBindings used to find each bound view.
        this.comment.setTag(null);
        this.createDate.setTag(null);
        this.dateAdded.setTag(null);
        this.fileCount.setTag(null);
        this.freeSpace.setTag(null);
        this.hashSum.setTag(null);
        this.layoutCreateDate.setTag(null);
        this.layoutTorrentComment.setTag(null);
        this.layoutTorrentCreatedInProgram.setTag(null);
        this.mboundView0 = (NestedScrollView) bindings[0];
        this.mboundView0.setTag(null);
        this.name.setTag(null);
        this.savePath.setTag(null);
        this.sequentialDownload.setTag(null);
        this.size.setTag(null);
        this.torrentCreatedInProgram.setTag(null);
        setRootTag(root);
        // Schedules the first full binding pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x400 is part of every mask in executeBindings, so the next pass rereads and
                // rewrites every value and also attaches the checkbox listener and the padding.
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit remains, including between a change notification and the pass
            // that clears mDirtyFlags.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    @SuppressWarnings("RedundantIfStatement")
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // viewModel is the only variable in this layout; any other id returns false and stores
        // nothing.
        if (BR.viewModel == variableId) {
            setViewModel((DetailTorrentViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable DetailTorrentViewModel ViewModel) {
        this.mViewModel = ViewModel;
        synchronized(this) {
            // Bit 0x4 is in every value mask, so a new model makes the next pass reread all fields
            // and move both observer registrations to the new model's objects; a null model leaves
            // every value at its default of null, 0 or false.
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(BR.viewModel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId matches the slot passed to updateRegistration: 0 for mutableParams, 1 for
        // info. Any other slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelMutableParams((TorrentDetailsMutableParams) object, fieldId);
            case 1 :
                return onChangeViewModelInfo((TorrentDetailsInfo) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelMutableParams(TorrentDetailsMutableParams ViewModelMutableParams, int fieldId) {
        // BR._all means every property changed and sets the whole-object bit; a property this
        // layout does not use returns false and sets no bit.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        else if (fieldId == BR.name) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        else if (fieldId == BR.sequentialDownload) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeViewModelInfo(TorrentDetailsInfo ViewModelInfo, int fieldId) {
        // Each info property has its own bit, so a storageFreeSpace change (0x80) later refreshes
        // only the free-space text, while BR._all (0x2) refreshes everything read from info.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        else if (fieldId == BR.dirName) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        else if (fieldId == BR.torrentInfo) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        else if (fieldId == BR.storageFreeSpace) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        else if (fieldId == BR.torrent) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        else if (fieldId == BR.metaInfo) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Taking and clearing the flags in one locked step means a change reported during this
        // pass sets fresh bits and triggers another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // The locals below default to null, 0 or false and are still written to views when their
        // bit is set, so a null model or sub-object blanks those views.
        DetailTorrentViewModel viewModel = mViewModel;
        java.lang.String viewModelInfoDirName = null;
        java.lang.String viewModelInfoGetTorrentId = null;
        long viewModelInfoGetTorrentDateAdded = 0;
        long viewModelInfoGetMetaInfoCreationDate = 0;
        java.lang.String viewModelInfoTorrentInfoFilePrioritiesLength = null;
        int layoutCreateDateAndroidVisibilityGONE = 0;
        long viewModelInfoTorrentInfoTotalBytes = 0;
        long viewModelInfoStorageFreeSpace = 0;
        java.lang.String viewModelMutableParamsName = null;
        java.lang.String viewModelInfoGetMetaInfoCreatedBy = null;
        java.lang.String viewModelInfoGetMetaInfoComment = null;
        int layoutTorrentCommentAndroidVisibilityGONE = 0;
        boolean viewModelMutableParamsSequentialDownload = false;
        int layoutTorrentCreatedInProgramAndroidVisibilityGONE = 0;

        // 0x7ff covers the eleven change bits 0x1–0x400. Each nested mask joins a property's bit
        // with its parent object's bit, viewModel (0x4) and full refresh (0x400); for example
        // 0x40d is 0x400, 0x8, 0x4 and 0x1.
        if ((dirtyFlags & 0x7ffL) != 0) {
            if ((dirtyFlags & 0x41dL) != 0) {
                TorrentDetailsMutableParams viewModelMutableParams = null;
                if (viewModel != null) {
                    // read viewModel.mutableParams
                    viewModelMutableParams = viewModel.mutableParams;
                }
                // Registering even a null object drops the observer from a replaced mutableParams;
                // slot 0 is what onFieldChange later receives as localFieldId.
                updateRegistration(0, viewModelMutableParams);
                if ((dirtyFlags & 0x40dL) != 0 && viewModelMutableParams != null) {
                    // read viewModel.mutableParams.name
                    viewModelMutableParamsName = viewModelMutableParams.getName();
                }
                if ((dirtyFlags & 0x415L) != 0 && viewModelMutableParams != null) {
                    // read viewModel.mutableParams.sequentialDownload
                    viewModelMutableParamsSequentialDownload = viewModelMutableParams.isSequentialDownload();
                }
            }
            if ((dirtyFlags & 0x7e6L) != 0) {
                TorrentDetailsInfo viewModelInfo = null;
                if (viewModel != null) {
                    // read viewModel.info
                    viewModelInfo = viewModel.info;
                }
                // Same for info in observer slot 1; the mask 0x7e6 includes every info property
                // bit, so any info change re-registers it.
                updateRegistration(1, viewModelInfo);
                if ((dirtyFlags & 0x426L) != 0 && viewModelInfo != null) {
                    // read viewModel.info.dirName
                    viewModelInfoDirName = viewModelInfo.getDirName();
                }
                // A torrentInfo change sets 0x40, which matches 0x446 here and in the write step,
                // so size and file count refresh while dates and the save path do not.
                if ((dirtyFlags & 0x446L) != 0) {
                    TorrentInfo viewModelInfoTorrentInfo = null;
                    Priority[] viewModelInfoTorrentInfoFilePriorities = null;
                    if (viewModelInfo != null) {
                        // read viewModel.info.torrentInfo
                        viewModelInfoTorrentInfo = viewModelInfo.getTorrentInfo();
                    }
                    if (viewModelInfoTorrentInfo != null) {
                        // read viewModel.info.torrentInfo.totalBytes
                        viewModelInfoTorrentInfoTotalBytes = viewModelInfoTorrentInfo.getTotalBytes();
                        // read viewModel.info.torrentInfo.filePriorities
                        viewModelInfoTorrentInfoFilePriorities = viewModelInfoTorrentInfo.getFilePriorities();
                    }
                    // The file count is the length of the priorities array as text, "0" when
                    // torrentInfo or its array is null; three priorities give "3".
                    viewModelInfoTorrentInfoFilePrioritiesLength = Integer.toString(
                            viewModelInfoTorrentInfoFilePriorities != null ? viewModelInfoTorrentInfoFilePriorities.length : 0);
                }
                if ((dirtyFlags & 0x486L) != 0 && viewModelInfo != null) {
                    // read viewModel.info.storageFreeSpace
                    viewModelInfoStorageFreeSpace = viewModelInfo.getStorageFreeSpace();
                }
                // Replacing the torrent sets 0x100, which matches 0x506, so only the added date
                // and the hashSum view change.
                if ((dirtyFlags & 0x506L) != 0) {
                    Torrent viewModelInfoGetTorrent = null;
                    if (viewModelInfo != null) {
                        // read viewModel.info.torrent
                        viewModelInfoGetTorrent = viewModelInfo.getTorrent();
                    }
                    if (viewModelInfoGetTorrent != null) {
                        // read viewModel.info.torrent.id
                        viewModelInfoGetTorrentId = viewModelInfoGetTorrent.id;
                        // read viewModel.info.torrent.dateAdded
                        viewModelInfoGetTorrentDateAdded = viewModelInfoGetTorrent.dateAdded;
                    }
                }
                if ((dirtyFlags & 0x606L) != 0) {
                    TorrentMetaInfo viewModelInfoGetMetaInfo = null;
                    if (viewModelInfo != null) {
                        // read viewModel.info.metaInfo
                        viewModelInfoGetMetaInfo = viewModelInfo.getMetaInfo();
                    }
                    // With no metaInfo, the creation date stays 0 and both strings stay null, so
                    // all three metadata rows below become GONE.
                    if (viewModelInfoGetMetaInfo != null) {
                        viewModelInfoGetMetaInfoCreationDate = viewModelInfoGetMetaInfo.creationDate;
                        viewModelInfoGetMetaInfoCreatedBy = viewModelInfoGetMetaInfo.createdBy;
                        viewModelInfoGetMetaInfoComment = viewModelInfoGetMetaInfo.comment;
                    }
                    // A creation date of 0 counts as unknown; TextUtils.isEmpty treats null and ""
                    // alike, so either one hides its row.
                    boolean creationDateUnknown = viewModelInfoGetMetaInfoCreationDate == 0L;
                    boolean createdByEmpty = TextUtils.isEmpty(viewModelInfoGetMetaInfoCreatedBy);
                    boolean commentEmpty = TextUtils.isEmpty(viewModelInfoGetMetaInfoComment);
                    if ((dirtyFlags & 0x606L) != 0) {
                        if (creationDateUnknown) {
                                dirtyFlags |= 0x4000L;
                        }
                        else {
                                dirtyFlags |= 0x2000L;
                        }
                    }
                    if ((dirtyFlags & 0x606L) != 0) {
                        if (createdByEmpty) {
                                dirtyFlags |= 0x1000L;
                        }
                        else {
                                dirtyFlags |= 0x800L;
                        }
                    }
                    if ((dirtyFlags & 0x606L) != 0) {
                        if (commentEmpty) {
                                dirtyFlags |= 0x10000L;
                        }
                        else {
                                dirtyFlags |= 0x8000L;
                        }
                    }
                    // read (viewModel.info.metaInfo.creationDate == 0L) ? View.GONE : View.VISIBLE
                    layoutCreateDateAndroidVisibilityGONE = creationDateUnknown ? View.GONE : View.VISIBLE;
                    // read TextUtils.isEmpty(viewModel.info.metaInfo.comment) ? View.GONE : View.VISIBLE
                    layoutTorrentCommentAndroidVisibilityGONE = commentEmpty ? View.GONE : View.VISIBLE;
                    // read TextUtils.isEmpty(viewModel.info.metaInfo.createdBy) ? View.GONE : View.VISIBLE
                    layoutTorrentCreatedInProgramAndroidVisibilityGONE = createdByEmpty ? View.GONE : View.VISIBLE;
                }
            }
        }

        // Text is written even into rows that are hidden, so a row that becomes visible later
        // already shows current data.
        if ((dirtyFlags & 0x606L) != 0) {
            TextViewBindingAdapter.setText(this.comment, viewModelInfoGetMetaInfoComment);
            // Receives the raw creation date, 0 when unknown, in which case its row is hidden
            // above.
            BindingAdapterUtils.formatDate(this.createDate, viewModelInfoGetMetaInfoCreationDate);
            this.layoutCreateDate.setVisibility(layoutCreateDateAndroidVisibilityGONE);
            this.layoutTorrentComment.setVisibility(layoutTorrentCommentAndroidVisibilityGONE);
            this.layoutTorrentCreatedInProgram.setVisibility(layoutTorrentCreatedInProgramAndroidVisibilityGONE);
            TextViewBindingAdapter.setText(this.torrentCreatedInProgram, viewModelInfoGetMetaInfoCreatedBy);
        }
        if ((dirtyFlags & 0x506L) != 0) {
            // The added date is 0 and the id null when info or its torrent is null.
            BindingAdapterUtils.formatDate(this.dateAdded, viewModelInfoGetTorrentDateAdded);
            TextViewBindingAdapter.setText(this.hashSum, viewModelInfoGetTorrentId);
        }
        if ((dirtyFlags & 0x446L) != 0) {
            TextViewBindingAdapter.setText(this.fileCount, viewModelInfoTorrentInfoFilePrioritiesLength);
            // Size passes null as the third argument; free space below passes the free_space
            // string resource to the same adapter.
            BindingAdapterUtils.formatFileSize(this.size, viewModelInfoTorrentInfoTotalBytes, (String) null);
        }
        if ((dirtyFlags & 0x486L) != 0) {
            BindingAdapterUtils.formatFileSize(this.freeSpace, viewModelInfoStorageFreeSpace, this.freeSpace.getResources().getString(R.string.free_space));
        }
        // Runs only on a full refresh (0x400), so the bottom padding of fab_size plus fab_margin
        // and the checkbox's inverse listener are applied after construction and on each
        // invalidateAll, not on ordinary property changes.
        if ((dirtyFlags & 0x400L) != 0) {
            ViewBindingAdapter.setPaddingBottom(this.mboundView0, (float) this.mboundView0.getResources().getDimension(R.dimen.fab_size) + this.mboundView0.getResources().getDimension(R.dimen.fab_margin));
            // The null argument attaches no separate checked-change listener;
            // sequentialDownloadandroidCheckedAttrChanged is what copies user toggles into
            // mutableParams.
            CompoundButtonBindingAdapter.setListeners(this.sequentialDownload, (CompoundButton.OnCheckedChangeListener)null, sequentialDownloadandroidCheckedAttrChanged);
        }
        if ((dirtyFlags & 0x40dL) != 0) {
            TextViewBindingAdapter.setText(this.name, viewModelMutableParamsName);
        }
        if ((dirtyFlags & 0x426L) != 0) {
            TextViewBindingAdapter.setText(this.savePath, viewModelInfoDirName);
        }
        if ((dirtyFlags & 0x415L) != 0) {
            // With no view model or no mutableParams, the checkbox is set to unchecked.
            CompoundButtonBindingAdapter.setChecked(this.sequentialDownload, viewModelMutableParamsSequentialDownload);
        }
    }
}
