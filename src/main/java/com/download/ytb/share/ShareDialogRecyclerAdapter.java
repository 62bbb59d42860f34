/*
 * Shows ShareDialogItemBean entries as icon-and-label grid cells and runs an entry's Runnable when
 * its cell is tapped. The list comes from setShareDialogItemBeans, which refreshes the whole view
 * and returns the adapter for chaining; until it is called, the count is 0 and nothing binds.
 */
package com.download.ytb.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import browser.privatebrowser.webbrowser.videodownloader.R;

import java.util.List;

public class ShareDialogRecyclerAdapter extends RecyclerView.Adapter<ShareDialogRecyclerAdapter.ShareViewHolder> {

    private Context context;
    private List<ShareDialogItemBean> shareDialogItemBeans;

    public ShareDialogRecyclerAdapter(Context context) {
        this.context = context;
    }

    public ShareDialogRecyclerAdapter setShareDialogItemBeans(List<ShareDialogItemBean> shareDialogItemBeans) {
        // Stores the caller's list by reference, so later changes to that list show up only after
        // another notify call.
        this.shareDialogItemBeans = shareDialogItemBeans;
        notifyDataSetChanged();
        return this;
    }

    @Override
    public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View inflate = LayoutInflater.from(context).inflate(R.layout.item_recycler_share_dialog, parent, false);
        ShareViewHolder viewHolder = new ShareViewHolder(inflate);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ShareViewHolder holder, int position) {
        // Guards against binding before a list is set, or against a null slot in the list.
        if (shareDialogItemBeans == null) {
            return;
        }
        ShareDialogItemBean shareDialogItemBean = shareDialogItemBeans.get(position);
        if (shareDialogItemBean == null) {
            return;
        }
        // When resId is 0, setImageResource is skipped, so a recycled holder keeps the icon it
        // showed before.
        if (shareDialogItemBean.getResId() != 0) {
            holder.share_icon.setImageResource(shareDialogItemBean.getResId());
        }
        holder.share_name.setText(shareDialogItemBean.getTitle());

        // A new listener is set on every bind and captures the bean, so a recycled cell always
        // runs the action of the item now bound to it.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareDialogItemBean.getRunnable() != null) {
                    shareDialogItemBean.getRunnable().run();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return shareDialogItemBeans == null ? 0 : shareDialogItemBeans.size();
    }

    class ShareViewHolder extends RecyclerView.ViewHolder {

        private ImageView share_icon;
        private TextView share_name;

        /**
         * Looks up the icon and label views once per holder, so binding does not search the layout
         * again.
         */
        public ShareViewHolder(View itemView) {
            super(itemView);
            share_icon = itemView.findViewById(com.download.ytb.start.R.id.share_icon);
            share_name = itemView.findViewById(com.download.ytb.start.R.id.share_name);
        }
    }

}
