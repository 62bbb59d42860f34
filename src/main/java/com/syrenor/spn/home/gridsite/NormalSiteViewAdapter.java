/*
 * Shows shortcut sites in a RecyclerView. The adapter keeps its own list, filled from whatever
 * list is passed in, and inflates one cell layout per row. Each bound cell gets its title and an
 * icon loaded with Glide. Tapping a cell logs the site url as an analytics event and loads it
 * through TabController.
 */
package com.syrenor.spn.home.gridsite;

import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.base.util.DensityUtil;
import com.syrenor.spn.tab.TabController;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.common.unit.FlurryUtil;

import java.util.ArrayList;
import java.util.List;

public class NormalSiteViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<NormalSiteCellEntity> dataList = new ArrayList<>();

    public NormalSiteViewAdapter(List<NormalSiteCellEntity> val) {
        setDataList(val);
    }

    /**
     * Copies the given entries into the adapter's own list, so later changes to the caller's list
     * do not show until this is called again; notifyDataSetChanged then redraws every row.
     */
    public void setDataList(List<NormalSiteCellEntity> val) {
        dataList.clear();
        dataList.addAll(val);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.rc_item_normal_site, parent, false);
        return new NormalSiteCellViewHolder(root);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {
        NormalSiteCellViewHolder item = (NormalSiteCellViewHolder) holder;
        item.bindIcon(dataList.get(position).getIcon());
        item.bindName(dataList.get(position).title);
        // The url is read from the list at tap time, by the position this row was bound with.
        holder.itemView.setOnClickListener(v -> {
            String urlVal = dataList.get(position).url;
            FlurryUtil.logEvent("dl_browser_shortcut_click", "website", urlVal);
            TabController.INSTANCE.loadUrl(urlVal,false);
        });
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }


    static class NormalSiteCellViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView name;

        public NormalSiteCellViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(com.download.ytb.start.R.id.item_icon);
            name = itemView.findViewById(com.download.ytb.start.R.id.item_name);
        }

        void bindName(String title) {
            name.setText(title);
        }

        /**
         * Corner radius is DensityUtil.designDp2px of 16 for this view's context, and the
         * placeholder shows until the image loads.
         */
        void bindIcon(Uri url) {
            Glide.with(icon)
                    .load(url)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.designDp2px(icon.getContext(), 16))))
                    .placeholder(R.drawable.abc_load_default)
                    .into(icon);
        }
    }
}
