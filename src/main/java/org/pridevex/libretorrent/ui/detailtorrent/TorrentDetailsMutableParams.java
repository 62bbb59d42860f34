/*
 * A data-binding observable for two editable values: each setter stores its value, then fires the
 * BR id of the matching @Bindable getter so bound views read it again.
 */
package org.pridevex.libretorrent.ui.detailtorrent;

import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;

import org.pridevex.libretorrent.BR;

/**
 * What the user can change on the info page: the torrent's name and sequential download.
 */
public class TorrentDetailsMutableParams extends BaseObservable {
    private String name;
    private boolean sequentialDownload;

    @Bindable
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
        // The field is set before the notification, so a listener that calls getName already sees
        // the new value.
        notifyPropertyChanged(BR.name);
    }

    @Bindable
    public boolean isSequentialDownload() {
        return sequentialDownload;
    }

    public void setSequentialDownload(boolean sequentialDownload) {
        this.sequentialDownload = sequentialDownload;
        notifyPropertyChanged(BR.sequentialDownload);
    }
}
