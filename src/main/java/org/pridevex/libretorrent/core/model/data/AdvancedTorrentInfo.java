package org.pridevex.libretorrent.core.model.data;

/**
 * The peer and time figures of a running torrent, as the state page shows them.
 */
public class AdvancedTorrentInfo {
    /**
     * Mutable public fields filled by the caller. Nothing here checks or derives them.
     */
    public int seeds;
    public int totalSeeds;
    public int leechers;
    public int totalLeechers;
    public int downloadedPieces;
    /** Seconds. */
    public long activeTime;
    /** Seconds. */
    public long seedingTime;
    public double shareRatio;
    public double availability;
}
