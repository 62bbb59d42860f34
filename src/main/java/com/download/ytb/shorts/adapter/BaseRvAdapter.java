/*
 * Generic RecyclerView adapter base holding a context and a data list; each bind attaches the
 * optional click listener, then passes the item to the subclass's onBindData, whose exceptions are
 * printed rather than thrown.
 */
package com.download.ytb.shorts.adapter;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class BaseRvAdapter<T, VH extends BaseRvViewHolder> extends RecyclerView.Adapter<VH> {

    //=======================点击实现=========================start

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    protected OnItemClickListener onItemClickListener;

    protected Context context;

    protected List<T> mDatas;

    public BaseRvAdapter(Context context, List<T> mDatas) {
        this.context = context;
        this.mDatas = mDatas;
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // The listener is read at bind time, so one set later only reaches rows bound afterwards,
        // and each click reports the position from that bind.
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(v -> onItemClickListener.onItemClick(v, position)
            );
        }
        try {
            onBindData(holder, mDatas.get(position), position);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero items.
        return mDatas == null ? 0 : mDatas.size();
    }

    public List<T> getDatas() {
        return mDatas;
    }

    protected abstract void onBindData(VH holder, T t, int position);
}
