/*
 * Shows the downloads tab's rows in two layouts, picked per row by isFinished: a progress layout
 * for unfinished rows and a size-and-format layout for finished ones. updateDownloadItems replaces
 * the rows and takes the caller's selection list by reference. It also compares each finished row
 * with the set of rows that were unfinished at the previous update, so the finished-listener hears
 * of each completion once. Each ViewHolder writes its row's layout position into the row before
 * telling the OnRcChildChangeListener of a menu, tap, long press or selection change. Edit mode
 * hides the edit and action buttons, shows the check boxes and shows the mask over selected rows.
 */
package com.download.ytb.myfile.download.viewmodel;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.bumptech.glide.Glide;
import com.download.ytb.myfile.MyFileUtils;
import com.download.ytb.myfile.download.OnRcChildChangeListener;
import com.download.ytb.start.databinding.RcItemDownloadedBinding;
import com.download.ytb.start.databinding.RcItemDownloadingBinding;
import com.syrenor.base.util.FormatUtils;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.videoplayer.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Adapter of the downloads tab: rows still downloading show their speed and progress, finished rows
 * their size and format. A row that was downloading and is now finished is handed to the
 * finished-listener once.
 */
public class DownloadCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Called from updateDownloadItems for a row that was unfinished at the previous update and is
     * finished in this one.
     */
    public interface OnDateFinishedListener {
        void onDateFinished(DownloadItemData data);
    }

    private static final int TYPE_DOWNLOADING = 0;
    private static final int TYPE_DOWNLOADED = 1;

    private final LayoutInflater layoutInflater;
    private final List<DownloadItemData> downloadList = new ArrayList<>();
    /**
     * Not a copy: the list handed in by updateDownloadItems or updateSelectedList, which the check
     * boxes and updateEditMode change in place, so the caller sees each change.
     */
    private List<DownloadItemData> selectedList = new ArrayList<>();
    /**
     * Rows that were unfinished at the last updateDownloadItems; it starts empty, so rows already
     * finished at the first update never reach the finished-listener.
     */
    private final Set<DownloadItemData> downloading = new HashSet<>();
    private boolean isEditMode;
    private OnRcChildChangeListener onChildChangeListener;
    private OnDateFinishedListener onDateFinishedListener;

    public DownloadCardAdapter(Context context) {
        layoutInflater = LayoutInflater.from(context);
    }

    public void setOnChildChangeListener(OnRcChildChangeListener onChildChangeListener) {
        this.onChildChangeListener = onChildChangeListener;
    }

    public void setOnDateFinishedListener(OnDateFinishedListener onDateFinishedListener) {
        this.onDateFinishedListener = onDateFinishedListener;
    }

    private static boolean isFinished(DownloadItemData item) {
        // Progress runs 0 to 1000 (the progress bar's max), so 1000 counts as finished even while
        // the status is not Succeeded.
        return item.getStatus().equals(DownloadItemData.Status.Succeeded.INSTANCE) || item.getProgress() == 1000;
    }

    public void updateDownloadItems(List<DownloadItemData> items, List<DownloadItemData> selected) {
        downloadList.clear();
        downloadList.addAll(items);
        selectedList = selected;
        // Example: a first update has row A at progress 500, so A lands in downloading; the next
        // has A at 1000, it matches and the listener fires; downloading is then rebuilt without A,
        // so a third update with A still at 1000 does not fire again.
        Set<DownloadItemData> stillDownloading = new HashSet<>();
        // Finished rows are matched by containsSameRow, which looks only at id or path, so a match
        // does not depend on fields such as progress that changed since the row was stored.
        for (DownloadItemData item : items) {
            if (!isFinished(item)) {
                stillDownloading.add(item);
            } else if (onDateFinishedListener != null && containsSameRow(downloading, item)) {
                onDateFinishedListener.onDateFinished(item);
            }
        }
        // Replaced even when no finished-listener is set, so one set later does not report rows
        // that finished earlier.
        downloading.clear();
        downloading.addAll(stillDownloading);
        notifyDataSetChanged();
    }

    /** The same row (by id, or folder and title) whatever its progress. */
    private static boolean containsSameRow(Set<DownloadItemData> rows, DownloadItemData item) {
        for (DownloadItemData row : rows) {
            // A stored row with an id matches only the same id; one without an id falls back to
            // comparing file paths, where two null paths also match.
            if (row.getId() != null ? row.getId().equals(item.getId())
                    : TextUtils.equals(row.getFileAbsName(), item.getFileAbsName())) {
                return true;
            }
        }
        return false;
    }

    public void updateSelectedList(List<DownloadItemData> selected) {
        // Also taken by reference; the adapter adds to, removes from and clears this same list.
        selectedList = selected;
        notifyDataSetChanged();
    }

    /** Leaving edit mode clears the shared selection. */
    public void updateEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        if (!isEditMode) {
            // Cleared in place, so whoever shares the list sees the selection empty too.
            selectedList.clear();
        }
        notifyDataSetChanged();
    }

    public List<DownloadItemData> getDownloadList() {
        return downloadList;
    }

    /**
     * Recomputed from the current rows on each call.
     */
    public List<DownloadItemData> getDownloadingItems() {
        List<DownloadItemData> result = new ArrayList<>();
        for (DownloadItemData item : downloadList) {
            if (!isFinished(item)) result.add(item);
        }
        return result;
    }

    public void hideItem(DownloadItemData item) {
        // Found by equals; only the displayed list loses the row, while the downloading set keeps
        // it, and just that position is notified instead of rebinding all rows.
        int index = downloadList.indexOf(item);
        if (index >= 0) {
            downloadList.remove(index);
            notifyItemRemoved(index);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A row that passes from unfinished to finished changes type, so the RecyclerView binds it
        // to a holder of the downloaded layout.
        return isFinished(downloadList.get(position)) ? TYPE_DOWNLOADED : TYPE_DOWNLOADING;
    }

    @Override
    public int getItemCount() {
        return downloadList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewDataBinding binding = DataBindingUtil.inflate(layoutInflater,
                viewType == TYPE_DOWNLOADED ? R.layout.rc_item_downloaded : R.layout.rc_item_downloading, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ViewHolder) holder).bind(downloadList.get(position));
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ViewDataBinding binding;
        DownloadItemData item;

        /**
         * One listener for the whole row; the clicked view's id decides what a click means. With
         * no child listener or no bound row every click is ignored, the edit-mode toggle included.
         */
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChildChangeListener == null || item == null) return;
                if (v.getId() == com.download.ytb.start.R.id.download_edit) {
                    PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
                    popupMenu.getMenuInflater().inflate(R.menu.download_item_edit_menu, popupMenu.getMenu());
                    popupMenu.show();
                    // The row's layout position is written into it before the listener gets the
                    // menu, so the listener can tell which row the menu belongs to.
                    item.setChildPosition(getLayoutPosition());
                    onChildChangeListener.onItemMenuClick(popupMenu, item);
                } else if (v.getId() == com.download.ytb.start.R.id.download_root && isEditMode) {
                    CompoundButton selectBox = selectBox();
                    // In edit mode a tap on the row flips its check box, which runs
                    // checkedChangeListener and so updates the selection.
                    selectBox.setChecked(!selectBox.isChecked());
                } else {
                    onChildChangeListener.onViewClick(v, item);
                }
            }
        };

        /**
         * Keeps the shared selection free of duplicates and the mask in step with the box, then
         * reports the change with the row's current position.
         */
        final CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> {
            if (item == null) return;
            mask().setVisibility(isChecked ? View.VISIBLE : View.GONE);
            if (isChecked) {
                if (!selectedList.contains(item)) selectedList.add(item);
            } else {
                selectedList.remove(item);
            }
            if (onChildChangeListener != null) {
                item.setChildPosition(getLayoutPosition());
                onChildChangeListener.onItemSelectedChange(isChecked, item);
            }
        };

        ViewHolder(ViewDataBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        CompoundButton selectBox() {
            return binding instanceof RcItemDownloadedBinding ? ((RcItemDownloadedBinding) binding).selectBox
                    : ((RcItemDownloadingBinding) binding).selectBox;
        }

        View mask() {
            return binding instanceof RcItemDownloadedBinding ? ((RcItemDownloadedBinding) binding).itemMask
                    : ((RcItemDownloadingBinding) binding).itemMask;
        }

        void bind(DownloadItemData data) {
            item = data;
            // Refreshed on each bind; the click handlers write the position again at click time.
            data.setChildPosition(getLayoutPosition());
            View root;
            View editView;
            View actionView;
            if (binding instanceof RcItemDownloadedBinding) {
                RcItemDownloadedBinding downloaded = (RcItemDownloadedBinding) binding;
                downloaded.setDownloadEntity(data);
                downloaded.setClickListener(clickListener);
                downloaded.executePendingBindings();
                String size = FormatUtils.getSimpleSizeText(data.getTotalBytes());
                String format = MyFileUtils.getFileFormat(data.getTitle());
                // Example: title "clip.mp4" gives the size text followed by " | mp4"; a title with
                // no dot shows only the size.
                downloaded.videoSize.setText(TextUtils.isEmpty(format) ? size : size + " | " + format);
                downloaded.videoDuration.setText(TimeUtils.transforSecond(data.getDuration()));
                downloaded.videoProgressbar.setVisibility(View.GONE);
                downloaded.redDet.setVisibility(View.GONE);
                loadThumb(downloaded.videoThumb, data);
                root = downloaded.downloadRoot;
                editView = downloaded.downloadEdit;
                actionView = downloaded.downloadAction;
            } else {
                RcItemDownloadingBinding downloadingBinding = (RcItemDownloadingBinding) binding;
                downloadingBinding.setDownloadEntity(data);
                downloadingBinding.setClickListener(clickListener);
                downloadingBinding.executePendingBindings();
                downloadingBinding.videoProgressbar.setMax(1000);
                downloadingBinding.videoProgressbar.setProgress(data.getProgress());
                // Integer division: progress 457 shows "45%", 1000 shows "100%".
                downloadingBinding.videoDownloadProgress.setText(data.getProgress() / 10 + "%");
                // Pause icon while the status is Running, play icon in any other status.
                downloadingBinding.videoPlay.setImageResource(data.getStatus().equals(DownloadItemData.Status.Running.INSTANCE)
                        ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                loadThumb(downloadingBinding.videoThumb, data);
                root = downloadingBinding.downloadRoot;
                editView = downloadingBinding.downloadEdit;
                actionView = downloadingBinding.downloadAction;
            }
            root.setOnLongClickListener(v -> {
                // Returns false in edit mode or with no listener, so the long press is not
                // consumed.
                if (isEditMode || onChildChangeListener == null) return false;
                onChildChangeListener.onViewLongClick(v, item);
                return true;
            });
            editView.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
            actionView.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
            CompoundButton selectBox = selectBox();
            // The listener is detached before setChecked so restoring a recycled box's state
            // neither changes the selection nor calls the child listener; it is attached again
            // only afterwards.
            selectBox.setOnCheckedChangeListener(null);
            selectBox.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            selectBox.setChecked(selectedList.contains(data));
            selectBox.setOnCheckedChangeListener(checkedChangeListener);
            mask().setVisibility(isEditMode && selectedList.contains(data) ? View.VISIBLE : View.GONE);
        }

        private void loadThumb(android.widget.ImageView imageView, DownloadItemData data) {
            // The cover when set, otherwise the file's own path, with a placeholder until Glide
            // has loaded it.
            String cover = TextUtils.isEmpty(data.getCover()) ? data.getFileAbsName() : data.getCover();
            Glide.with(imageView.getContext()).load(cover).placeholder(R.drawable.placeholder_video_thumb).into(imageView);
        }
    }
}
