package org.pridevex.libretorrent.core.model.data.entity;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A row of the Torrent table: the torrent's id (its info hash), where its files go, and how it was added.
 */
@Entity
public class Torrent {
    /**
     * The key Room stores and looks rows up by. It must not be null.
     */
    @PrimaryKey
    @NonNull
    public String id;
    public String name;
    public Uri downloadPath;
    public long dateAdded;
    public String error;
    /** Where the torrent was added from (browser, my files, new-task dialog). */
    public String from;
    public boolean manuallyPaused;
    public boolean downloadingMetadata;
    public int visibility;
    /**
     * Room fills private fields through constructor parameters of the same name, so the parameter
     * names magnet and fromMagnet must stay as they are.
     */
    private boolean fromMagnet;
    private String magnet;

    /**
     * error, downloadingMetadata and visibility are not parameters. New torrents start with their
     * defaults, and Room sets them after construction.
     */
    public Torrent(@NonNull String id, String magnet, boolean fromMagnet, Uri downloadPath, String name,
                   boolean manuallyPaused, long dateAdded, String from) {
        this.id = id;
        this.magnet = magnet;
        this.fromMagnet = fromMagnet;
        this.downloadPath = downloadPath;
        this.name = name;
        this.manuallyPaused = manuallyPaused;
        this.dateAdded = dateAdded;
        this.from = from;
    }

    public String getMagnet() {
        return magnet;
    }

    public boolean getFromMagnet() {
        return fromMagnet;
    }
}
