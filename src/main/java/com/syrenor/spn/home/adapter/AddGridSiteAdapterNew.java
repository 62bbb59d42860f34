package com.syrenor.spn.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.syrenor.dao.gen.BrowserDaoSession;
import com.syrenor.dao.gen.GridSiteModel;
import com.syrenor.spn.home.gridsite.GridSiteUtils;
import com.syrenor.spn.home.helper.AddGridSiteHelper;
import com.common.unit.util.MLogUtil;

import java.util.List;

/**
 * Shows a list of GridSiteModel items as three kinds of row, chosen per item: type headers,
 * separators and normal site entries. Header and normal rows both load their icon through
 * addGridSiteHelper.requestIcon and show the title. Only the holder class used for normal and
 * separator rows has a click listener. That listener passes the bound model, its stored position
 * and the title view to the OnItemClickListerInf set by setOnItemClickListerInf.
 */
public class AddGridSiteAdapterNew extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private AddGridSiteHelper addGridSiteHelper;
    private BrowserDaoSession mSession;
    private List<GridSiteModel> dataList;


    /**
     * View type ids; they must stay distinct, because onCreateViewHolder and onBindViewHolder both
     * branch on the value getItemViewType returns.
     */
    private final int TYPE_VIEW = 0;
    private final int NORMAL_VIEW = 1;
    private final int LINE_VIEW = 2;

    private boolean isAdd = false;


    public AddGridSiteAdapterNew(Context context, AddGridSiteHelper addGridSiteHelper, BrowserDaoSession browserDaoSession, List<GridSiteModel> dataList, boolean isAdd) {
        this.context = context;
        this.addGridSiteHelper = addGridSiteHelper;
        this.mSession = browserDaoSession;
        this.dataList = dataList;
        this.isAdd = isAdd;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than TYPE_VIEW or LINE_VIEW gets the normal row layout; separators reuse
        // the ViewHolder class with the separator layout.
        if (viewType == TYPE_VIEW)
            return new ViewHolderType(LayoutInflater.from(parent.getContext()).inflate(R.layout.add_grid_site_rv_item_new_type, parent, false));
        else if (viewType == LINE_VIEW)
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.add_grid_site_rv_item_new_separator, parent, false));

        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.add_grid_site_rv_item_new, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the same type as onCreateViewHolder, so each cast matches the holder class made for
        // that type.
        int type = getItemViewType(position);
        if (type == TYPE_VIEW) {
            (( ViewHolderType)holder).bindData(dataList.get(position));
        }else if(type == LINE_VIEW){
            // 分隔线无需绑定数据
        }else if(type==NORMAL_VIEW){
            ((ViewHolder)holder).bindData(dataList.get(position),position);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is asked for.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // isType is tested before isSeparator, so an item flagged as both is shown as a header.
        if(dataList.get(position).isType())
            return TYPE_VIEW;
        else if (dataList.get(position).isSeparator())
            return LINE_VIEW;
        return NORMAL_VIEW;
    }

    /**
     * Separator rows are never bound, so if one is tapped the listener gets null data and index 0.
     */
    private class ViewHolder extends RecyclerView.ViewHolder  {
        ImageView mIvIcon;
        TextView mTvTitle;
        GridSiteModel bindData;
        int position;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mIvIcon = itemView.findViewById(com.download.ytb.start.R.id.add_grid_site_rv_item_icon);
            mTvTitle = itemView.findViewById(com.download.ytb.start.R.id.add_grid_site_rv_item_title);
            // The listener is set once per holder; because holders are recycled, a tap reads the
            // bindData and position fields refreshed by the latest bind.
            itemView.setOnClickListener(v -> actionClick(v));
        }



        private void actionClick(View view) {
            // Exceptions thrown by the listener are caught and printed, so a tap cannot crash the
            // list.
            try {
                if (onItemClickListerInf != null) {
                    // The index is the position stored at the last bind, not one looked up at tap
                    // time.
                    onItemClickListerInf.onItemClickListener(bindData,position, mTvTitle);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }



        public void bindData(GridSiteModel data, int position) {
            // A null model returns early, so a recycled holder keeps showing the previous row's
            // icon and title.
            if(data == null) return;
            this.position = position;
            bindData = data;

            addGridSiteHelper.requestIcon(data, mIvIcon, context);
            mTvTitle.setText(data.getTitle());


            // The check result is only written to the log.
            boolean isAdded = isAdded();
            MLogUtil.d("mtest", "isAdd: "+ data.getTitle() + "  "+ isAdded);
        }
        private boolean isAdded(){
            return  GridSiteUtils.INSTANCE.isUrlExist(mSession).closed();
        }
    }

    /**
     * Header holder: it shows the icon and title and has no click handling.
     */
    private class ViewHolderType extends RecyclerView.ViewHolder{
        ImageView mIvIcon;
        TextView mTvTitle;
        GridSiteModel bindData;
        public ViewHolderType(@NonNull View itemView) {
            super(itemView);
            mIvIcon = itemView.findViewById(com.download.ytb.start.R.id.add_grid_site_rv_item_icon);
            mTvTitle = itemView.findViewById(com.download.ytb.start.R.id.add_grid_site_rv_item_title);
        }

        public void bindData(GridSiteModel data) {
            if(data == null) return;
            bindData = data;

            addGridSiteHelper.requestIcon(data, mIvIcon, context);
            mTvTitle.setText(data.getTitle());
        }
    }

    public interface OnItemClickListerInf{
        void onItemClickListener(GridSiteModel data,int index, TextView titleView);
    }

    public void setOnItemClickListerInf(OnItemClickListerInf onItemClickListerInf) {
        this.onItemClickListerInf = onItemClickListerInf;
    }

    /**
     * Stays null until setOnItemClickListerInf is called; actionClick checks for null before using
     * it.
     */
    private OnItemClickListerInf onItemClickListerInf;


}
