/*
 * Grid adapter for music list items that sizes every cell so that three square cells fit across
 * the screen. The size is computed once in the constructor from the screen width, a 32 dp total
 * side padding and 8 dp gaps. Each bind applies that size to the cover image and root. It shows a
 * position-based placeholder colour, loads the rounded cover over it and sets the title and
 * optional subtitle. Clicks are forwarded with the bound position and the root view.
 */
package com.download.ytb.home.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.common.unit.util.ScreenUtils;
import com.download.ytb.music.bean.MusicListBean;
import com.download.ytb.start.YtbApplication;
import com.download.ytb.utils.ImageBackColorUtils;
import com.download.ytb.utils.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class MusicMoreItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListerInf {
        void onItemClickListener(int position, View view);
    }

    private OnItemClickListerInf onItemClickListerInf;
    private SparseArray<RecyclerView.ViewHolder> sparseArrayConvertView;
    private List<MusicListBean> dataList;
    private Context context;
    /**
     * Number of cells that must fit across one row; used as a float in the width formula.
     */
    private float showNum = 3;
    /**
     * Gap between neighbouring cells, in dp.
     */
    private float marginItem = 8;
    private float itemW, itemH;

    public MusicMoreItemAdapter(Context context, List<MusicListBean> dataList) {
        this.context = context;
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never see null.
        this.dataList = dataList == null ? new ArrayList<>() : dataList;
        sparseArrayConvertView = new SparseArray<>();

        //screenPadding + marginItem * (showNum-1f)
        itemW = ((float) ScreenUtils.getScreenWidth(YtbApplication.getContext()) - (float) ScreenUtils.dipConvertPx(YtbApplication.getContext(), 32f + marginItem * (showNum - 1f))) / showNum;
        // A 136 by 136 ratio makes the cell square, so the height equals the width.
        itemH = (float) itemW * 136f / 136f;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_item_music_new_type, parent, false);
        NormalViewHolder holder = new NormalViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Positions outside the list are ignored and leave the holder's previous contents.
        if (dataList.size() > 0 && dataList.size() > position) {
            final MusicListBean bean = dataList.get(position);
            // A null entry returns early, so the recycled holder keeps whatever it showed before.
            if (bean == null) {
                return;
            }
            final NormalViewHolder h = (NormalViewHolder) holder;
            h.index = position;

            // The params are changed in place; this cast requires ivIcon to sit in a
            // RelativeLayout.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) h.ivIcon.getLayoutParams();
            layoutParams.width = (int) itemW;
            layoutParams.height = (int) itemH;

            // This cast requires the RecyclerView to use a GridLayoutManager; only the width is
            // forced here.
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) h.rlRoot.getLayoutParams();
            params.width = (int) itemW;

            // The listener captures the bind-time position, which can go stale if items move
            // without a rebind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListerInf != null) {
                        onItemClickListerInf.onItemClickListener(position, ((NormalViewHolder) holder).rlRoot);
                    }
                }
            });

            // Setting the colour first keeps a recycled row from showing the previous cover while
            // the new one loads.
            h.ivIcon.setImageDrawable(new ColorDrawable(ImageBackColorUtils.getInstance().getBackColor(position)));
            ImageUtils.displayImgWithCorner(context, bean.img, h.ivIcon, new ColorDrawable(ImageBackColorUtils.getInstance().getBackColor(position)), 4);
            // An empty or null subtitle hides the view, so the title row takes the space.
            if (TextUtils.isEmpty(bean.subtitle)) {
                h.tvSubHead.setVisibility(View.GONE);
            } else {
                h.tvSubHead.setVisibility(View.VISIBLE);
                h.tvSubHead.setText(bean.subtitle);
            }

            h.tvName.setText(bean.title);
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    public void setOnItemClickListerInf(OnItemClickListerInf onItemClickListerInf) {
        this.onItemClickListerInf = onItemClickListerInf;
    }

    /**
     * Looks up its views by IDs from com.download.ytb.start.R; tvMore is looked up but not bound
     * by this adapter.
     */
    public class NormalViewHolder extends RecyclerView.ViewHolder {

        public TextView tvName, tvSubHead, tvMore;

        public ImageView ivIcon;

        public RelativeLayout rlRoot;

        public int index;

        public NormalViewHolder(View itemView) {
            super(itemView);
            rlRoot = (RelativeLayout) itemView.findViewById(com.download.ytb.start.R.id.rlRoot);
            ivIcon = (ImageView) itemView.findViewById(com.download.ytb.start.R.id.ivIcon);
            tvName = (TextView) itemView.findViewById(com.download.ytb.start.R.id.tvName);
            tvSubHead = (TextView) itemView.findViewById(com.download.ytb.start.R.id.tvSubHead);
            tvMore = (TextView) itemView.findViewById(com.download.ytb.start.R.id.tvMore);
        }
    }

}
