/*
 * Holds two view references, a text view and an EmptyRecyclerView, that a subclass resolves from
 * the layout and passes in; no bound variable is declared.
 */
package org.pridevex.libretorrent.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import org.pridevex.libretorrent.ui.customviews.EmptyRecyclerView;

public abstract class FragmentDetailTorrentTrackerListBinding extends ViewDataBinding {
    public final TextView emptyViewTrackerList;
    public final EmptyRecyclerView trackerList;

    protected FragmentDetailTorrentTrackerListBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView emptyViewTrackerList
        , EmptyRecyclerView trackerList
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.emptyViewTrackerList = emptyViewTrackerList;
        this.trackerList = trackerList;
    }
}
