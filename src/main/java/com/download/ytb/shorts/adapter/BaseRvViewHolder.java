/*
 * Plain ViewHolder wrapping an item view; BaseRvAdapter's holder type must extend it.
 */
package com.download.ytb.shorts.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseRvViewHolder extends RecyclerView.ViewHolder {

    public BaseRvViewHolder(View view) {
        super(view);
    }

}
