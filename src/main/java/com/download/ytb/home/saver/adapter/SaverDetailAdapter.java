/*
 * Feeds a detail list of status media through BaseRvAdapter, which holds the items in mDatas and
 * calls onBindData for each row. Each bind loads the cover with Glide from the file path and shows
 * a loading spinner for names ending in ".mp4". It also hides the load-failed and play overlays
 * and routes share taps to the listener by position. setData either appends a page with a ranged
 * insert notification or replaces the whole list.
 */
package com.download.ytb.home.saver.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.spn.music.VideoBean;
import com.bumptech.glide.Glide;
import com.download.ytb.shorts.adapter.BaseRvAdapter;
import com.download.ytb.shorts.adapter.BaseRvViewHolder;

import java.util.List;

public class SaverDetailAdapter extends BaseRvAdapter<VideoBean, SaverDetailAdapter.VideoViewHolder> {
    private OnItemClickListener listener;

    public SaverDetailAdapter(Context mContext, List<VideoBean> videoBeanList) {
        super(mContext, videoBeanList);
    }

    /**
     * In append mode, 10 existing items plus 5 new ones notify an insert starting at index 10 with
     * count 5; mDatas must be non-null there. Otherwise the list reference is replaced and every
     * row is redrawn.
     */
    public void setData(List<VideoBean> list, boolean onLoadMore) {
        if (onLoadMore) {
            int index = mDatas.size();
            mDatas.addAll(list);
            notifyItemRangeInserted(index, list.size());
        } else {
            mDatas = list;
            notifyDataSetChanged();
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBindData(VideoViewHolder holder, VideoBean videoBean, int position) {
        // The suffix check is case-sensitive, so "clip.MP4" does not turn the spinner on.
        if (videoBean.getDisplayName().endsWith(".mp4")) {
            holder.pbLoading.setVisibility(View.VISIBLE);
        }
        Glide.with(holder.itemView).load(videoBean.getFileAbsName()).into(holder.ivCover);
        // Both overlays are reset to hidden on each bind, so a recycled holder does not keep an
        // earlier row's state.
        holder.mLlLoadFailed.setVisibility(View.GONE);
        holder.mIvPlay.setVisibility(View.GONE);
        // The position is captured at bind time and passed to the listener when share is tapped;
        // with no listener set, the tap does nothing.
        holder.iv_share.setOnClickListener(view -> {
            if (listener != null)
                listener.onShareClick(position);
        });
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_status_video, parent, false));
    }

    public class VideoViewHolder extends BaseRvViewHolder {
        ImageView ivCover;
        ImageView ivFavorite;
        TextView tvFavorite;
        ImageView iv_share;
        ProgressBar pbLoading;
        private LinearLayout mLlLoadFailed;
        private ImageView mIvPlay;

        public VideoViewHolder(View itemView) {
            super(itemView);
            ivCover = itemView.findViewById(com.download.ytb.start.R.id.iv_cover);
            ivFavorite = itemView.findViewById(com.download.ytb.start.R.id.iv_favorite);
            tvFavorite = itemView.findViewById(com.download.ytb.start.R.id.tv_favorite);
            iv_share = itemView.findViewById(com.download.ytb.start.R.id.iv_share);
            pbLoading = itemView.findViewById(com.download.ytb.start.R.id.pb_loading);
            mLlLoadFailed = itemView.findViewById(com.download.ytb.start.R.id.ll_load_failed);
            mIvPlay = itemView.findViewById(com.download.ytb.start.R.id.iv_play);
        }
    }

    /**
     * Receives the adapter position of the row whose share button was tapped.
     */
    public interface OnItemClickListener {
        void onShareClick(int index);
    }
}
