/*
 * Declares the views of the torrent pieces screen: a content-loading progress bar, the PiecesView
 * piece map with its NestedScrollView, and a pieces-count text, each assigned once in the
 * constructor. The view model field is protected and marked @Bindable, and setViewModel is
 * abstract, so storing the model and refreshing the views are left to the subclass.
 */
package org.pridevex.libretorrent.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import org.pridevex.libretorrent.ui.detailtorrent.DetailTorrentViewModel;
import org.pridevex.libretorrent.ui.detailtorrent.pages.pieces.PiecesView;

public abstract class FragmentDetailTorrentPiecesBinding extends ViewDataBinding {
  @NonNull
  public final ContentLoadingProgressBar initProgress;

  @NonNull
  public final PiecesView pieceMap;

  @NonNull
  public final NestedScrollView pieceMapScrollView;

  @NonNull
  public final TextView piecesCount;

  @Bindable
  protected DetailTorrentViewModel mViewModel;

  protected FragmentDetailTorrentPiecesBinding(Object _bindingComponent, View _root,
      int _localFieldCount, ContentLoadingProgressBar initProgress, PiecesView pieceMap,
      NestedScrollView pieceMapScrollView, TextView piecesCount) {
    super(_bindingComponent, _root, _localFieldCount);
    this.initProgress = initProgress;
    this.pieceMap = pieceMap;
    this.pieceMapScrollView = pieceMapScrollView;
    this.piecesCount = piecesCount;
  }

  public abstract void setViewModel(@Nullable DetailTorrentViewModel viewModel);
}
