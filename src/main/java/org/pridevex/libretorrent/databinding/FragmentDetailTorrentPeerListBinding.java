/*
 * Holds the peer list screen's two views, an empty-state text and an EmptyRecyclerView, as final
 * fields that the subclass constructor sets once.
 */
package org.pridevex.libretorrent.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import org.pridevex.libretorrent.ui.customviews.EmptyRecyclerView;

public abstract class FragmentDetailTorrentPeerListBinding extends ViewDataBinding {
  @NonNull
  public final TextView emptyViewPeerList;

  @NonNull
  public final EmptyRecyclerView peerList;

  protected FragmentDetailTorrentPeerListBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView emptyViewPeerList, EmptyRecyclerView peerList) {
    // The observer-slot count from the subclass goes straight to ViewDataBinding.
    super(_bindingComponent, _root, _localFieldCount);
    this.emptyViewPeerList = emptyViewPeerList;
    this.peerList = peerList;
  }
}
