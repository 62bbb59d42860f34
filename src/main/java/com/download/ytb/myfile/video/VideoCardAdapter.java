/*
 * Shows downloaded items as cards in a RecyclerView and keeps a shared selection for edit mode.
 * Rows of any type T are turned into VideoBean through toVideoBean for binding and diffing. They
 * become DownloadItemData whenever a row is selected, clicked or opened in the menu. Taps, long
 * presses, checkbox changes and menu taps are passed to the OnRcChildChangeListener.
 * updateEditMode switches every card between action buttons and checkboxes, and leaving edit mode
 * empties the selection list, which may be the caller's own list.
 */
package com.download.ytb.myfile.video;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.base.util.FormatUtils;
import com.syrenor.dao.gen.DownloadItemData;
import com.syrenor.spn.download.DownloadFileFacade;
import com.syrenor.spn.music.VideoBean;
import com.syrenor.videoplayer.utils.TimeUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.common.unit.FlurryUtil;
import com.download.ytb.myfile.MyFileUtils;
import com.download.ytb.myfile.download.OnRcChildChangeListener;
import com.download.ytb.start.databinding.RcItemDownloadedVideoBinding;
import com.jakewharton.rxbinding4.view.RxView;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import us.zaltemex.common.utils.MMKVUtils;

/**
 * Adapter for downloaded-video cards. Selection is kept as DownloadItemData made from each
 * VideoBean, so contains/remove depend on that class's equals. The audio and playlist tabs list
 * their own rows (T) through these cards: toVideoBean shows a row as a VideoBean.
 */
public class VideoCardAdapter<T> extends RecyclerView.Adapter<VideoCardAdapter<T>.ViewHolder> {
    /**
     * Live row list: updateItems refills this same instance, so a reference obtained from
     * getVideoBeanList stays current.
     */
    private List<T> mVideoBeanList = new ArrayList<>();

    /**
     * Held by reference, not copied, so checkbox changes and the clear on leaving edit mode act
     * directly on the list the caller passed in.
     */
    private List<DownloadItemData> selectedList = new ArrayList<>();
    private LayoutInflater layoutInflater;

    private boolean isEditMode;
    /**
     * Analytics fields sent with the more-menu click event; they are protected so tabs that show
     * other row types can change them.
     */
    protected String eventType = "video";
    protected String eventFrom = "videos";
    private OnRcChildChangeListener onChildChangeListener;

    public void setOnChildChangeListener(OnRcChildChangeListener onChildChangeListener) {
        this.onChildChangeListener = onChildChangeListener;
    }

    /**
     * Also rebinds every card so checkboxes and masks match the new list, whereas setSelectedList
     * replaces the list without a redraw.
     */
    public void setSelectedListAndUpdate(List<DownloadItemData> selectedList) {
        this.selectedList = selectedList;
        notifyDataSetChanged();
    }

    public List<T> getVideoBeanList() {
        return mVideoBeanList;
    }

    public void updateItems(List<T> fileBeanList) {
        // The diff is computed from both lists before the stored list is cleared, because the old
        // rows are gone once clear runs.
        VideoBeanDiffCallback beanDiffCallback = new VideoBeanDiffCallback(toVideoBeans(this.mVideoBeanList), toVideoBeans(fileBeanList));
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(beanDiffCallback);
        this.mVideoBeanList.clear();
        // The new rows are copied into the existing list instead of adopting the caller's list
        // object.
        this.mVideoBeanList.addAll(fileBeanList);
        diffResult.dispatchUpdatesTo(this);
    }

    public void updateItem(int position, T fileBean) {
        // The position must lie within the current list, otherwise set throws
        // IndexOutOfBoundsException.
        this.mVideoBeanList.set(position, fileBean);
        notifyItemChanged(position);
    }

    public void deleteItem(int position) {
        this.mVideoBeanList.remove(position);
        notifyItemRemoved(position);
    }

    public void setSelectedList(List<DownloadItemData> selectedList) {
        this.selectedList = selectedList;
    }

    public void updateEditMode(boolean isEditMode) {
        this.isEditMode = isEditMode;
        // Leaving edit mode drops the selection so cards come back unchecked next time; the full
        // refresh then toggles checkboxes and action buttons on every card.
        if (!isEditMode) {
            selectedList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return mVideoBeanList != null ? mVideoBeanList.size() : 0;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The inflater is taken from the first parent and reused for every later holder.
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(parent.getContext());
        }
        RcItemDownloadedVideoBinding binding = DataBindingUtil.inflate(layoutInflater, R.layout.rc_item_downloaded_video, parent, false);
        return new ViewHolder(binding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(toVideoBean(mVideoBeanList.get(position)));
    }

    /**
     * By default each row is cast to VideoBean; subclasses listing other row types must override
     * this or binding throws ClassCastException.
     */
    protected VideoBean toVideoBean(T item) {
        return (VideoBean) item;
    }

    private List<VideoBean> toVideoBeans(List<T> items) {
        List<VideoBean> videoBeans = new ArrayList<>();
        for (T item : items) {
            videoBeans.add(toVideoBean(item));
        }
        return videoBeans;
    }

    private PopupMenu initPopupMenu(View anchor, DownloadItemData currentItem) {
        PopupMenu popup = new PopupMenu(anchor.getContext(), anchor);
        MenuInflater menuInflater = popup.getMenuInflater();
        menuInflater.inflate(R.menu.download_item_edit_menu, popup.getMenu());
        popup.show();
        // The menu is shown before its items are adjusted; four items are always hidden, and
        // go_to_website stays visible only when the source flag is not 1.
        popup.getMenu().findItem(com.download.ytb.start.R.id.share_file).setVisible(false);
        popup.getMenu().findItem(com.download.ytb.start.R.id.convert_to_audio).setVisible(false);
        popup.getMenu().findItem(com.download.ytb.start.R.id.go_to_website).setVisible(currentItem.getSourceFlag() != 1);
        popup.getMenu().findItem(com.download.ytb.start.R.id.remove_file).setVisible(false);
        popup.getMenu().findItem(com.download.ytb.start.R.id.open_with).setVisible(false);
        return popup;
    }

    /**
     * Listeners are fields created once per holder and read binding.getVideoBean() when they fire,
     * so a recycled holder acts on whichever row it currently shows.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        RcItemDownloadedVideoBinding binding;

        /**
         * Keeps the selection list in step with the checkbox: a check adds the item once and an
         * uncheck removes it, both matched by DownloadItemData equality because each event builds
         * a new instance.
         */
        CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                VideoBean bean = binding.getVideoBean();
                DownloadItemData videoItem = bean.convertToDownloadItemData();
                binding.itemMask.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (isChecked) {
                    if (!selectedList.contains(videoItem)) {
                        selectedList.add(videoItem);
                    }
                } else {
                    if (selectedList.contains(videoItem)) {
                        selectedList.remove(videoItem);
                    }
                }
                if (onChildChangeListener != null) {
                    // The row's layout position is attached to the item before the listener is
                    // told, so the listener can locate the card.
                    videoItem.setChildPosition(getLayoutPosition());
                    onChildChangeListener.onItemSelectedChange(isChecked, videoItem);
                }
            }
        };

        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DownloadItemData videoItem = binding.getVideoBean().convertToDownloadItemData();
                int id = v.getId();
                // The action button always reports to the listener; what the card body does
                // depends on edit mode.
                if (id == com.download.ytb.start.R.id.download_action) {
                    if (onChildChangeListener != null) {
                        onChildChangeListener.onViewClick(v, videoItem);
                    }
                } else if (id == com.download.ytb.start.R.id.download_root) {
                    if (isEditMode) {
                        // setChecked fires checkedChangeListener, which notifies
                        // onItemSelectedChange.
                        binding.selectBox.setChecked(!binding.selectBox.isChecked());
                    } else {
                        if (onChildChangeListener != null) {
                            onChildChangeListener.onViewClick(v, binding.getVideoBean().convertToDownloadItemData());
                        }
                        // After notifying the listener, the stored download entry is looked up and
                        // marked as clicked under a key built from its id, e.g. id 42 gives
                        // "mmkv_key_item_clicked42"; nothing is marked when no entry is found.
                        DownloadItemData queryItem = DownloadFileFacade.Companion.instance().queryDownloadItem(videoItem);
                        if (queryItem != null) {
                            MMKVUtils.putBoolean("mmkv_key_item_clicked" + queryItem.getId(), true);
                        }
                    }
                }
            }
        };

        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                VideoBean videoBean = binding.getVideoBean();
                // Outside edit mode the long press is reported and consumed; in edit mode it
                // returns false and leaves the press unhandled.
                if (!isEditMode) {
                    if (onChildChangeListener != null) {
                        onChildChangeListener.onViewLongClick(v, videoBean.convertToDownloadItemData());
                    }
                    return true;
                } else {
                    return false;
                }
            }
        };

        public ViewHolder(@NonNull RcItemDownloadedVideoBinding itemView) {
            super(itemView.getRoot());
            binding = itemView;
        }

        void bind(VideoBean videoBean) {
            videoBean.setLayoutPosition(getLayoutPosition());
            binding.setVideoBean(videoBean);
            binding.setClickListener(clickListener);
            binding.downloadRoot.setOnLongClickListener(onLongClickListener);
            // Runs pending binding expressions now rather than on the next frame, so a recycled
            // card does not briefly show the previous row's values.
            binding.executePendingBindings();
            // Each bind subscribes a fresh throttled click stream to the edit button.
            clickEditMore();
            bindImageThumb(binding.videoThumb, videoBean);
            bindTextDuration(binding.videoDuration, videoBean.getDuration());
            bindTextSizeAndFormat(binding.videoSize, videoBean);
            binding.downloadAction.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
            binding.downloadEdit.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
            binding.selectBox.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
            // The listener is detached while the checked state is restored, so setChecked does not
            // add or remove the item or notify the listener during binding.
            binding.selectBox.setOnCheckedChangeListener(null);
            binding.selectBox.setChecked(selectedList.contains(videoBean.convertToDownloadItemData()));
            binding.selectBox.setOnCheckedChangeListener(checkedChangeListener);
            // The dim mask shows only for selected cards in edit mode; outside edit mode it stays
            // hidden.
            binding.itemMask.setVisibility(isEditMode && selectedList.contains(videoBean.convertToDownloadItemData()) ? View.VISIBLE : View.GONE);
            binding.redDet.setVisibility(View.GONE);
        }

        private void clickEditMore() {
            RxView.clicks(binding.downloadEdit)
                    .throttleFirst(300, TimeUnit.MILLISECONDS)
                    .subscribe(new Consumer<Unit>() {
                        @Override
                        public void accept(Unit unit) throws Throwable {
                            // The menu is already showing when it is handed to the listener
                            // together with the item and its layout position.
                            PopupMenu popupMenu = initPopupMenu(binding.downloadEdit, binding.getVideoBean().convertToDownloadItemData());
                            Map<String, String> params = new HashMap<>();
                            params.put("type", eventType);
                            params.put("from", eventFrom);
                            FlurryUtil.logEvent("dl_FileList_more_click", params);
                            if (onChildChangeListener != null) {
                                DownloadItemData videoItem = binding.getVideoBean().convertToDownloadItemData();
                                videoItem.setChildPosition(getLayoutPosition());
                                onChildChangeListener.onItemMenuClick(popupMenu, videoItem);
                            }
                        }
                    });
        }

        private void bindImageThumb(ImageView imageView, VideoBean videoBean) {
            // The cover falls back to the file path when the download store has no entry or no
            // cover, and the chosen value is written back to the bean.
            String cover = videoBean.getFileAbsName();
            DownloadItemData queryItem = DownloadFileFacade.Companion.instance().queryDownloadItem(videoBean.convertToDownloadItemData());
            if (queryItem != null && !TextUtils.isEmpty(queryItem.getCover())) {
                cover = queryItem.getCover();
            }
            videoBean.setCover(cover);
            // Glide shows the placeholder drawable until the cover has loaded.
            RequestBuilder<Drawable> load = Glide.with(imageView.getContext())
                    .load(cover)
                    .placeholder(R.drawable.placeholder_video_thumb);
            load.into(imageView);
        }

        private void bindTextDuration(TextView text, int value) {
            String time = TimeUtils.transforSecond(value);
            text.setText(time);
        }

        private void bindTextSizeAndFormat(TextView textView, VideoBean videoBean) {
            String res = "";
            if (videoBean != null) {
                String fileSize = FormatUtils.getSimpleSizeText(videoBean.getSize());
                String format = MyFileUtils.getFileFormat(videoBean.getDisplayName());
                // Non-empty parts are joined: a size S and a format F give "S | F", one part alone
                // is shown as it is, and neither part (or a null bean) leaves the text empty.
                if (TextUtils.isEmpty(fileSize) && !TextUtils.isEmpty(format)) {
                    res = format;
                } else if (!TextUtils.isEmpty(fileSize) && TextUtils.isEmpty(format)) {
                    res = fileSize;
                } else if (!TextUtils.isEmpty(fileSize) && !TextUtils.isEmpty(format)) {
                    res = fileSize + " | " + format;
                }
            }
            textView.setText(res);
        }
    }
}
