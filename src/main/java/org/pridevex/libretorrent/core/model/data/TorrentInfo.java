/*
 * Combines a Torrent row's id, magnet and source with live transfer figures that the caller passes
 * in, and keeps them in final fields. It also pushes the values the download list reads into the
 * inherited item setters: id, title, folder, add time, bytes, progress and status. The copy
 * constructor carries over both sets of values, so a subclass can start from an existing snapshot.
 */
package org.pridevex.libretorrent.core.model.data;

import com.syrenor.dao.gen.DownloadItemData;

import org.pridevex.libretorrent.core.model.data.entity.Torrent;

/**
 * A torrent as the download lists show it: an item of the app's download list, with the torrent's
 * id, magnet and transfer figures.
 */
public class TorrentInfo extends DownloadItemData {
    /** Where the torrent was added from (browser, my files, new-task dialog). */
    public String from;
    /**
     * All the torrent fields below are set once in a constructor; no method changes them
     * afterwards.
     */
    private final String torrentId;
    private final String magnet;
    private final boolean fromMagnet;
    private final long receivedBytes;
    private final long uploadedBytes;
    private final long downloadSpeed;
    private final long uploadSpeed;
    private final long eta;
    private final Priority[] filePriorities;

    public TorrentInfo(Torrent torrent, Status status, long receivedBytes, long uploadedBytes, long totalBytes,
                       long downloadSpeed, long uploadSpeed, long eta, int progress, Priority[] filePriorities) {
        this.torrentId = torrent.id;
        this.magnet = torrent.getMagnet();
        this.fromMagnet = torrent.getFromMagnet();
        this.from = torrent.from;
        this.receivedBytes = receivedBytes;
        this.uploadedBytes = uploadedBytes;
        this.downloadSpeed = downloadSpeed;
        this.uploadSpeed = uploadSpeed;
        this.eta = eta;
        // The caller's array is kept as it is, so later changes to it show through
        // getFilePriorities.
        this.filePriorities = filePriorities;
        setBtId(torrent.id);
        setBtFromMagnet(torrent.getFromMagnet());
        setTitle(torrent.name);
        // A torrent with no download path yet leaves the parent folder null instead of failing.
        setParentFolder(torrent.downloadPath == null ? null : torrent.downloadPath.getPath());
        setStartDownloadTime(torrent.dateAdded);
        setTotalBytes(totalBytes);
        // Current bytes come from receivedBytes, so the list item and getReceivedBytes report the
        // same figure.
        setCurrentBytes(receivedBytes);
        setProgress(progress);
        setStatus(status);
    }

    /**
     * The inherited values are read through info's getters, so anything set on info after it was
     * built, such as a newer status, carries over.
     */
    protected TorrentInfo(TorrentInfo info) {
        this.torrentId = info.torrentId;
        this.magnet = info.magnet;
        this.fromMagnet = info.fromMagnet;
        this.from = info.from;
        this.receivedBytes = info.receivedBytes;
        this.uploadedBytes = info.uploadedBytes;
        this.downloadSpeed = info.downloadSpeed;
        this.uploadSpeed = info.uploadSpeed;
        this.eta = info.eta;
        this.filePriorities = info.filePriorities;
        setBtId(info.getBtId());
        // Taken from the final field, which matches what the main constructor set from the same
        // torrent.
        setBtFromMagnet(info.fromMagnet);
        setTitle(info.getTitle());
        setParentFolder(info.getParentFolder());
        setStartDownloadTime(info.getStartDownloadTime());
        setTotalBytes(info.getTotalBytes());
        setCurrentBytes(info.getCurrentBytes());
        setProgress(info.getProgress());
        setStatus(info.getStatus());
    }

    public String getTorrentId() {
        return torrentId;
    }

    public String getMagnet() {
        return magnet;
    }

    public boolean getFromMagnet() {
        return fromMagnet;
    }

    public long getReceivedBytes() {
        return receivedBytes;
    }

    public long getUploadedBytes() {
        return uploadedBytes;
    }

    public long getDownloadSpeed() {
        return downloadSpeed;
    }

    public long getUploadSpeed() {
        return uploadSpeed;
    }

    /** Seconds left; negative when unknown. */
    public long getETA() {
        return eta;
    }

    /**
     * Returns the same array the constructor received.
     */
    public Priority[] getFilePriorities() {
        return filePriorities;
    }
}
