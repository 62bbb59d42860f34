/*
 * Abstract RecyclerView adapter whose subclasses must report their header row count and the
 * play-parameter item for a position.
 */
package com.download.ytb.home.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.download.ytb.details.preAnalysis.ContainPreparePlayParameter;

public abstract class BaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract int getHeaderCount();

    public abstract ContainPreparePlayParameter getData(int position);
}
