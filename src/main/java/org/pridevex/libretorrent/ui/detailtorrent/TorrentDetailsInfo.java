/*
 * Holds one torrent's record, state info, metainfo, advanced info, free storage space and folder
 * name as observable properties. Each setter stores its value and calls notifyPropertyChanged with
 * the matching BR id, so bound layouts that read that getter are rebound, while getters only
 * return the field. No setter checks whether the value changed, so setting the same value again
 * still triggers a rebind.
 */
package org.pridevex.libretorrent.ui.detailtorrent;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import org.pridevex.libretorrent.BR;
import org.pridevex.libretorrent.core.model.data.AdvancedTorrentInfo;
import org.pridevex.libretorrent.core.model.data.TorrentInfo;
import org.pridevex.libretorrent.core.model.data.entity.Torrent;
import org.pridevex.libretorrent.core.model.data.metainfo.TorrentMetaInfo;

/**
 * What the detail pages show of one torrent; each change tells the bound pages.
 */
public class TorrentDetailsInfo extends BaseObservable {
    private Torrent torrent;
    private TorrentInfo torrentInfo;
    private TorrentMetaInfo metaInfo;
    private AdvancedTorrentInfo advancedInfo;
    /**
     * Starts at -1 rather than 0, so a value not yet set can be told apart from storage with no
     * free space.
     */
    private long storageFreeSpace = -1;
    private String dirName;

    @Bindable
    public Torrent getTorrent() {
        return torrent;
    }

    public void setTorrent(Torrent torrent) {
        this.torrent = torrent;
        // The id must match the @Bindable getter above; notifying another id would leave views
        // bound to this property stale.
        notifyPropertyChanged(BR.torrent);
    }

    @Bindable
    public TorrentInfo getTorrentInfo() {
        return torrentInfo;
    }

    public void setTorrentInfo(TorrentInfo torrentInfo) {
        this.torrentInfo = torrentInfo;
        notifyPropertyChanged(BR.torrentInfo);
    }

    @Bindable
    public TorrentMetaInfo getMetaInfo() {
        return metaInfo;
    }

    public void setMetaInfo(TorrentMetaInfo metaInfo) {
        this.metaInfo = metaInfo;
        notifyPropertyChanged(BR.metaInfo);
    }

    @Bindable
    public AdvancedTorrentInfo getAdvancedInfo() {
        return advancedInfo;
    }

    public void setAdvancedInfo(AdvancedTorrentInfo advancedInfo) {
        this.advancedInfo = advancedInfo;
        notifyPropertyChanged(BR.advancedInfo);
    }

    @Bindable
    public long getStorageFreeSpace() {
        return storageFreeSpace;
    }

    public void setStorageFreeSpace(long storageFreeSpace) {
        this.storageFreeSpace = storageFreeSpace;
        notifyPropertyChanged(BR.storageFreeSpace);
    }

    @Bindable
    public String getDirName() {
        return dirName;
    }

    public void setDirName(String dirName) {
        this.dirName = dirName;
        notifyPropertyChanged(BR.dirName);
    }
}
