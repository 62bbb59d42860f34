/*
 * Adapter for a row of share tiles, each an image with a title taken from a ResourceBean. The list
 * arrives through setDataList; until then getItemCount returns 0. Each bind records the holder in
 * a position-keyed map and tags the root with it. A tile with a background colour gets 8 dp
 * padding and a rounded coloured shape behind its image; otherwise it gets no padding. Taps on the
 * root are forwarded with the position and root view.
 */
package com.download.ytb.home.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.common.unit.util.ScreenUtils;
import com.common.unit.util.ShapeDrawableUtil;
import com.download.ytb.home.bean.ResourceBean;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class VideoPhotoShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListerInf {
        void onItemClickListener(int position, View view);
    }

    private OnItemClickListerInf onItemClickListerInf;
    private SparseArray<RecyclerView.ViewHolder> sparseArrayConvertView;
    private List<ResourceBean> dataList;
    private Context context;
    private Fragment fragment;
    /**
     * 8 dp converted to pixels once in the constructor and reused for every coloured tile.
     */
    private int padding;

    public VideoPhotoShareAdapter(Context context) {
        this.context = context;
        sparseArrayConvertView = new SparseArray<>();
        padding = ScreenUtils.dipConvertPx(context, 8);
    }

    /**
     * A null list is replaced with an empty one. The adapter is not notified here, so callers must
     * refresh it after replacing the list.
     */
    public void setDataList(Fragment fragment, List<ResourceBean> dataList) {
        this.dataList = dataList == null ? new ArrayList<>() : dataList;
        this.fragment = fragment;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the application context instead of the constructor's context.
        View view = LayoutInflater.from(YtbApplication.getContext()).inflate(R.layout.item_rv_photo_share, parent, false);
        NormalViewHolder holder = new NormalViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Positions beyond the list are skipped without touching the holder.
        if (dataList.size() > 0 && dataList.size() > position) {
            // A rebound position overwrites its entry, so the map holds the last holder bound at
            // each position.
            sparseArrayConvertView.put(position, holder);
            final ResourceBean bean = dataList.get(position);
            if (bean == null) {
                return;
            }
            final NormalViewHolder h = (NormalViewHolder) holder;
            h.index = position;

            // Tagging the root with its holder lets code that gets only the root view reach the
            // holder.
            h.rlRoot.setTag(holder);

            // Only tiles that supply a colour get the padded, rounded background with radius 20.
            // Tiles without one only have their padding reset to zero.
            if (!TextUtils.isEmpty(bean.bgColor)) {
                h.iv.setPadding(padding, padding, padding, padding);
                GradientDrawable gradientDrawable = ShapeDrawableUtil.getShapeDrawable(YtbApplication.getContext(), 20, bean.bgColor);
                h.iv.setBackground(gradientDrawable);
            } else {
                h.iv.setPadding(0, 0, 0, 0);
            }

            ImageUtils.displayImg(context, bean.resId, h.iv);
            h.tvName.setText(bean.title);

            // The click uses the position captured at bind time, not the holder's current adapter
            // position.
            h.rlRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListerInf != null) {
                        onItemClickListerInf.onItemClickListener(position, ((NormalViewHolder) holder).rlRoot);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public void setOnItemClickListerInf(OnItemClickListerInf onItemClickListerInf) {
        this.onItemClickListerInf = onItemClickListerInf;
    }

    public class NormalViewHolder extends RecyclerView.ViewHolder {
        public int index;
        public RelativeLayout rlRoot;
        public ImageView iv;
        public TextView tvName;

        public NormalViewHolder(View itemView) {
            super(itemView);
            rlRoot = (RelativeLayout) itemView.findViewById(com.download.ytb.start.R.id.rlRoot);
            iv = (ImageView) itemView.findViewById(com.download.ytb.start.R.id.iv);
            tvName = (TextView) itemView.findViewById(com.download.ytb.start.R.id.tvName);
        }
    }
}
