package org.pridevex.libretorrent.ui.main;

import org.pridevex.libretorrent.core.model.data.TorrentInfo;

/**
 * One torrent in a download list; the lists merge it with the app's other downloads.
 */
public class TorrentListItem extends TorrentInfo {
    /**
     * Adds no state of its own to TorrentInfo.
     */
    public TorrentListItem(TorrentInfo info) {
        super(info);
    }
}
