/*
 * Shows scanned status media in a RecyclerView. Each row loads a thumbnail with Glide from the
 * bean's absolute file path. A bean already marked as downloaded gets a done badge; any other bean
 * gets a download button, whose tap passes the row position to the registered OnItemClickListener.
 * Tapping the thumbnail logs an analytics event and opens StatusSaverDetailActivity at that
 * position. setData only swaps the list, so the caller has to trigger the refresh.
 */
package com.download.ytb.home.saver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.spn.music.VideoBean;
import com.syrenor.spn.ui.RoundImageView;
import com.bumptech.glide.Glide;
import com.common.unit.FlurryUtil;
import com.download.ytb.home.saver.StatusSaverDetailActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SaverAdapter extends RecyclerView.Adapter<SaverAdapter.SaverHolder> {

    /**
     * Null until setData is called; getItemCount reports 0 in that case, so no row is bound before
     * data arrives.
     */
    private List<VideoBean> videoBeanList;
    private Context mContext;
    private OnItemClickListener listener;

    public SaverAdapter(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Stores the caller's list reference and sends no notify call, so the RecyclerView does not
     * redraw until the caller notifies it.
     */
    public void setData(List<VideoBean> videoBeanList) {
        this.videoBeanList = videoBeanList;
    }

    @Override
    public int getItemCount() {
        return videoBeanList != null ? videoBeanList.size() : 0;
    }

    @Override
    public SaverHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_status_saver, parent, false);
        return new SaverHolder(view);
    }

    @Override
    public void onBindViewHolder(SaverHolder holder, final int position) {
        VideoBean videoBean = videoBeanList.get(position);
        Glide.with(mContext).load(videoBean.getFileAbsName()).into(holder.saverItemImg);
        // Downloaded rows clear the click listener because recycled holders can still carry one
        // from an earlier bind as a not-downloaded row.
        if (videoBean.isDownload()) {
            holder.saverItemDownloadLayout.setBackgroundResource(R.drawable.bg_saver_item_downloaded_layout);
            holder.saverItemDownloadImg.setImageResource(R.drawable.ic_icon_done);
            holder.saverItemDownloadImg.setOnClickListener(null);
        } else {
            holder.saverItemDownloadLayout.setBackgroundResource(R.drawable.bg_saver_item_download_layout);
            holder.saverItemDownloadImg.setImageResource(R.drawable.ic_download);
            // The listener field is read at click time, so a listener set after binding still
            // receives the click; with none set, the tap does nothing.
            holder.saverItemDownloadImg.setOnClickListener(view -> {
                if (listener != null)
                    listener.onDownloadClick(position);
            });
        }
        holder.saverItemImg.setOnClickListener(view -> {
            reportEvent(videoBean.getDisplayName(),"status_saver_page_click_file");
            // The detail screen receives the same index this row was bound at.
            StatusSaverDetailActivity.actionStart(mContext, position);
        });
    }

    /**
     * Chooses a type from the lower-cased name, so "CLIP.MP4" gives video, "a.gif" gives gif and
     * anything else gives pic; FlurryUtil.logEvent is then called with event_name.
     */
    private void reportEvent(String displayName, String event_name) {
        Map<String, String> map = new HashMap<>();
        if (displayName.toLowerCase().endsWith(".mp4")) {
            map.put("type", "video");
        } else if (displayName.toLowerCase().endsWith(".gif")) {
            map.put("type", "gif");
        } else {
            map.put("type", "pic");
        }
        FlurryUtil.logEvent(event_name);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Looks up the row's three views once per inflated layout so that binding does not search the
     * view tree again.
     */
    static class SaverHolder extends RecyclerView.ViewHolder {

        private ImageView saverItemDownloadImg;
        private RoundImageView saverItemImg;
        private RelativeLayout saverItemDownloadLayout;

        public SaverHolder(View itemView) {
            super(itemView);
            saverItemImg = itemView.findViewById(com.download.ytb.start.R.id.saver_item_img);
            saverItemDownloadLayout = itemView.findViewById(com.download.ytb.start.R.id.saver_item_download_layout);
            saverItemDownloadImg = itemView.findViewById(com.download.ytb.start.R.id.saver_item_download_img);
        }
    }

    /**
     * Receives the adapter position of the row whose download button was tapped.
     */
    public interface OnItemClickListener {
        void onDownloadClick(int index);
    }
}
