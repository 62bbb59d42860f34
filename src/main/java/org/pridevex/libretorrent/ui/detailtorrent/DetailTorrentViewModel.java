package org.pridevex.libretorrent.ui.detailtorrent;

import androidx.lifecycle.ViewModel;

/**
 * The model of the torrent detail pages (info, state, pieces, peers, trackers).
 */
public class DetailTorrentViewModel extends ViewModel {
    /**
     * Both holders live as long as the ViewModel, so they survive page rotation.
     */
    public TorrentDetailsInfo info = new TorrentDetailsInfo();
    public TorrentDetailsMutableParams mutableParams = new TorrentDetailsMutableParams();
}
