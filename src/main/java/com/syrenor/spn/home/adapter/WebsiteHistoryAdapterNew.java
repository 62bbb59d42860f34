package com.syrenor.spn.home.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.base.util.DensityUtil;
import com.syrenor.dao.gen.HistoryModel;
import com.syrenor.spn.BrowserUtil;
import com.syrenor.spn.UrlUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.common.unit.FlurryUtil;

import java.util.List;

/**
 * 首页历史记录adapter
 */
public class WebsiteHistoryAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is kept by reference; changes to it reach the screen only after the adapter is
     * notified.
     */
    private List<HistoryModel> mHistoryModels;
    private Context context;

    public WebsiteHistoryAdapterNew(Context context, List<HistoryModel> data) {
        this.context = context;
        mHistoryModels = data;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new WebsiteHistoryViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_website_history_new, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((WebsiteHistoryViewHolder) holder).bindData(mHistoryModels.get(position));
    }

    @Override
    public int getItemCount() {
        // Shows at most the first 10 entries, e.g. a list of 25 shows entries 0 to 9; a null list
        // shows none.
        return mHistoryModels == null ? 0 : Math.min(mHistoryModels.size(), 10);
    }

    /**
     * A tap on a row reads its HistoryModel from the view tag, logs a Flurry event and opens the
     * URL through BrowserUtil.
     */
    private class WebsiteHistoryViewHolder extends RecyclerView.ViewHolder {
        ImageView mIvIcon;
        TextView mTvTitle;
        TextView tvUrl;

        public WebsiteHistoryViewHolder(@NonNull View itemView) {
            super(itemView);
            mIvIcon = itemView.findViewById(com.download.ytb.start.R.id.iv_icon);
            mTvTitle = itemView.findViewById(com.download.ytb.start.R.id.tv_title);
            tvUrl = itemView.findViewById(com.download.ytb.start.R.id.tvUrl);
            // The listener is set once; the model reaches it through the view tag, which is set
            // again on each bind.
            itemView.setOnClickListener(v -> actionClick(v));
        }

        private void actionClick(View view) {
            try {
                // A tag that is missing or of another type makes the tap do nothing.
                Object tag = view.getTag();
                if (tag instanceof HistoryModel) {
                    HistoryModel historyModel = (HistoryModel) tag;
                    String url = historyModel.getUrl();
                    // A null or empty URL skips both the analytics event and the navigation.
                    if (TextUtils.isEmpty(url)) return;
                    FlurryUtil.logEvent("website_home_history_click", "URL", url);
                    BrowserUtil.INSTANCE.openPageInBrowser(view.getContext(), url);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void bindData(HistoryModel data) {
            if (data == null) return;
            // The tag is set before the views are filled; for null data the early return leaves
            // the previous tag in place.
            itemView.setTag(data);

            // The icon URL is derived from the page URL; corners are rounded by 4 dp converted to
            // pixels, and the default web drawable shows while loading and if loading fails.
            Glide.with(context).load(UrlUtils.getHostDefaultIconUrl(data.getUrl())).apply(RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dip2px(context, 4.0f)))).error(R.drawable.abc_default_web_d).placeholder(R.drawable.abc_default_web_d).into(mIvIcon);
            mTvTitle.setText(data.getTitle());
            tvUrl.setText(data.getUrl());
        }
    }

}
