/*
 * Lists a user's private downloaded files in a RecyclerView, with one header row at adapter
 * position 0 that shows the item count and one row per item after it, so row p shows list index p
 * - 1. Edit mode is a single flag for the whole list. When it is on, each row shows a checkbox and
 * a selection mask. When it is off, each row shows an action button that opens a popup menu. Which
 * items are checked comes from a list that the caller supplies through updateSelectData. Checkbox
 * changes, row clicks and menu opens are reported to the registered OnPcChildListener, and the
 * adapter does not change that list itself.
 */
package com.download.ytb.myfile.privacy;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.base.util.FormatUtils;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.videoplayer.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.download.ytb.utils.ResourceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import us.zaltemex.common.utils.MMKVUtils;

public class PrivacyFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Null until updateData is first called; getItemCount treats null the same as empty, so no
     * rows are bound before then.
     */
    private List<DownloadItemData> downloadEntities;
    /**
     * Only read here, through contains(), to restore checkbox and mask state. The caller keeps it
     * current, usually after onItemSelectedChange callbacks.
     */
    private List<DownloadItemData> selectEntities = new ArrayList<>();
    private OnPcChildListener onChildListener;

    private boolean isEditMode;

    public PrivacyFileAdapter(Context context) {
        mContext = context;
    }

    /**
     * Stores the caller's list reference, so removeItemData later removes from that same list.
     */
    public void updateData(List<DownloadItemData> downloadEntities) {
        this.downloadEntities = downloadEntities;
        notifyDataSetChanged();
    }

    public void updateSelectData(List<DownloadItemData> downloadEntities) {
        this.selectEntities = downloadEntities;
        notifyDataSetChanged();
    }

    /**
     * The position is an adapter position, so the list index is position - 1 because of the
     * header. For example, with 3 items, position 2 removes index 1. When only one item is left,
     * the count falls from 2 rows to 0 because the header goes too, so it clears the list and does
     * a full refresh instead of a single removal.
     */
    public void removeItemData(int position) {
        if (downloadEntities.size() > 1) {
            downloadEntities.remove(position - 1);
            notifyItemRemoved(position);
        } else {
            downloadEntities.clear();
            notifyDataSetChanged();
        }
    }


    public void updateEditMode(boolean isEidt) {
        isEditMode = isEidt;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0;
        }
        return 1;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header, so 3 items give 4 rows. An empty or null list gives 0, so a
        // header never appears on its own.
        return downloadEntities != null && downloadEntities.size() > 0 ? downloadEntities.size() + 1 : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_privacy_header, parent, false);
            return new PrivacyFileHeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_recycler_privacy, parent, false);
            return new PrivacyFileViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (position == 0) {
            PrivacyFileHeaderViewHolder headerViewHolder = (PrivacyFileHeaderViewHolder) holder;
            // Uses the plural string only when there is more than one item, and fills the count
            // into the format.
            headerViewHolder.privacyHeaderTitle.setText(String.format(ResourceUtils.readStrResToStr(downloadEntities.size() > 1 ? com.syrenor.videoplayer.R.string.privacy_file_item_title_plural : com.syrenor.videoplayer.R.string.privacy_file_item_title),
                    downloadEntities.size()));
        } else {
            DownloadItemData data = downloadEntities.get(position - 1);
            PrivacyFileViewHolder fileViewHolder = (PrivacyFileViewHolder) holder;
            if (isEditMode) {
                fileViewHolder.privacySelect.setVisibility(View.VISIBLE);
                fileViewHolder.privacyAction.setVisibility(View.GONE);
                // A recycled holder gets a new listener on each bind, so the callback always
                // carries this row's data.
                fileViewHolder.privacySelect.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // change ui
                    fileViewHolder.privacyMask.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                    if (null != onChildListener) {
                        onChildListener.onItemSelectedChange(isChecked, data);
                    }
                });
                // Holders are recycled, so checkbox and mask state are restored from
                // selectEntities on every bind instead of being kept in the view.
                fileViewHolder.privacySelect.setChecked(selectEntities.contains(data));
                fileViewHolder.privacyMask.setVisibility(selectEntities.contains(data) ? View.VISIBLE : View.GONE);
                // format
                fileViewHolder.privacyFormat.setVisibility(View.VISIBLE);
                Glide.with(mContext).load(R.drawable.ic_movie).into(fileViewHolder.privacyFormat);
            } else {
                fileViewHolder.privacySelect.setVisibility(View.GONE);
                fileViewHolder.privacyAction.setVisibility(View.VISIBLE);
                fileViewHolder.privacyMask.setVisibility(View.GONE);
                // The bind-time position is captured here and passed on to the listener through
                // initPopupMenu.
                fileViewHolder.privacyAction.setOnClickListener(v -> initPopupMenu(v, position));
                fileViewHolder.privacyFormat.setVisibility(View.GONE);
            }

            // 优先使用本地文件，没有则用封面
            String fileName = data.getFileAbsName();
            // Prefers the local file path for the thumbnail and falls back to the cover when the
            // path is null or empty.
            fileName = TextUtils.isEmpty(fileName) ? data.getCover() : fileName;
            Glide.with(fileViewHolder.privacyThumb.getContext()).load(fileName).placeholder(R.drawable.placeholder_video_thumb).into(fileViewHolder.privacyThumb);
            setDuration(fileViewHolder.privacyDuration, data);

            fileViewHolder.privacyName.setText(data.getTitle());
            fileViewHolder.privacySize.setText(FormatUtils.getSimpleSizeText(data.getTotalBytes()));
            // The tag carries the item to initPopupMenu, which reads it back from the clicked
            // view.
            fileViewHolder.privacyAction.setTag(data);

            fileViewHolder.privacyLayout.setOnClickListener(v -> {
                if (isEditMode) {
                    // In edit mode a row tap only toggles the checkbox, so the mask update and the
                    // selection callback go through the checkbox listener set above.
                    fileViewHolder.privacySelect.setChecked(!fileViewHolder.privacySelect.isChecked());
                } else {
                    if (null != onChildListener) {
                        onChildListener.onItemClick(v, data, position);
                    }
                    // Records in MMKV, under a key built from the item id, that the item was
                    // opened. Items with a null id are skipped, and the key is only written while
                    // it is still false.
                    if (data.getId() != null && !MMKVUtils.getBoolean("mmkv_key_item_clicked" + data.getId(), false)) {
                        MMKVUtils.putBoolean("mmkv_key_item_clicked" + data.getId(), true);
                    }
                }
            });
        }
    }

    /**
     * Uses the stored duration when it is positive. Otherwise it reads the duration metadata from
     * the local file, which the platform reports in milliseconds. If reading or parsing fails,
     * time stays at or below zero and the label is hidden.
     */
    private void setDuration(TextView timeTxt, DownloadItemData data) {
        int time = data.getDuration();
        if (time <= 0) {
            File file = new File(data.getFileAbsName());
            if (file.exists()) {
                MediaMetadataRetriever retr = new MediaMetadataRetriever();
                try {
                    retr.setDataSource(file.getPath());
                    String timeStr = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    time = Integer.parseInt(timeStr);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        // Runs in finally so the retriever is released even when setDataSource or
                        // parseInt throws.
                        retr.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (time > 0) {
            if (timeTxt.getVisibility() == View.GONE) {
                timeTxt.setVisibility(View.VISIBLE);
            }
            timeTxt.setText(TimeUtils.transforSecond(time));
        } else {
            timeTxt.setVisibility(View.GONE);
        }
    }

    private void initPopupMenu(View v, int position) {
        PopupMenu popupMenu = new PopupMenu(v.getContext(), v);
        MenuInflater inflater = popupMenu.getMenuInflater();
        inflater.inflate(R.menu.privacy_item_edit_menu, popupMenu.getMenu());
        DownloadItemData data = (DownloadItemData) v.getTag();
        // The jump entry is shown only when the item has a non-empty source URL.
        popupMenu.getMenu().findItem(com.download.ytb.start.R.id.private_item_jump).setVisible(!TextUtils.isEmpty(data.getSrcUrl()));
        popupMenu.show();
        // Hands the menu that is already showing, the item and the bind-time position to the
        // listener.
        if (null != onChildListener) {
            onChildListener.onItemMenuClick(popupMenu, data, position);
        }
    }


    public void setOnChildChangeListener(OnPcChildListener listener) {
        onChildListener = listener;
    }

    /**
     * Holds the child views of an item row, looked up once when the holder is created.
     */
    static class PrivacyFileViewHolder extends RecyclerView.ViewHolder {
        private ConstraintLayout privacyLayout;
        private View privacyMask;
        private CheckBox privacySelect;
        private ImageView privacyFormat;
        private ImageView privacyThumb;
        private TextView privacyDuration;
        private TextView privacyName;
        private TextView privacySize;
        private ImageView privacyAction;

        public PrivacyFileViewHolder(View itemView) {
            super(itemView);
            privacyLayout = itemView.findViewById(com.download.ytb.start.R.id.item_privacy_layout);
            privacyMask = itemView.findViewById(com.download.ytb.start.R.id.item_privacy_mask);
            privacySelect = itemView.findViewById(com.download.ytb.start.R.id.item_privacy_select);
            privacyFormat = itemView.findViewById(com.download.ytb.start.R.id.item_privacy_format);
            privacyThumb = itemView.findViewById(com.download.ytb.start.R.id.item_privacy_thumb);
            privacyDuration = itemView.findViewById(com.download.ytb.start.R.id.item_privacy_duration);
            privacyName = itemView.findViewById(com.download.ytb.start.R.id.item_privacy_name);
            privacySize = itemView.findViewById(com.download.ytb.start.R.id.item_privacy_size);
            privacyAction = itemView.findViewById(com.download.ytb.start.R.id.item_privacy_action);
        }
    }

    static class PrivacyFileHeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView privacyHeaderTitle;

        public PrivacyFileHeaderViewHolder(View itemView) {
            super(itemView);
            privacyHeaderTitle = itemView.findViewById(com.download.ytb.start.R.id.item_privacy_header_title);
        }
    }
}
