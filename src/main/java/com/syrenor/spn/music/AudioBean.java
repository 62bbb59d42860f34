/*
 * Carries one track's fields through plain getters and setters. MusicCtrlHelper sets url, index
 * and state when it builds or replaces the queue, and MusicPlayerService receives lists of these
 * as Serializable Intent extras. convertToDownloadItemData copies the file fields into a
 * DownloadItemData marked as local.
 */
package com.syrenor.spn.music;

import android.net.Uri;

import com.syrenor.dao.gen.DownloadItemData;

import java.io.File;
import java.io.Serializable;

/**
 * One track: a song of the music list (url, cover, duration in seconds) or an audio file of the device
 * (content uri, folder, duration in ms).
 */
public class AudioBean implements Serializable {

    /**
     * Public and read directly: MusicPlayerService plays from it when set and falls back to
     * contentUri only when it is null.
     */
    public String url;
    public boolean isplay;
    public boolean checked;
    public boolean downing;

    private String id;
    private String title;
    private int duration;
    private String cover;
    /**
     * Transient, so a copy that went through Java serialization, such as a queue passed in an
     * Intent, comes back with this null.
     */
    private transient Uri contentUri;
    private long lastModified;
    private String parentFolder;
    private String mimeType;
    private long size;
    private int state;
    private int index;
    private int layoutPosition;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public void setContentUri(Uri contentUri) {
        this.contentUri = contentUri;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getParentFolder() {
        return parentFolder;
    }

    public void setParentFolder(String parentFolder) {
        this.parentFolder = parentFolder;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    /** 0 normal, 1 playing. */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /** Window index in the player's queue. */
    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getLayoutPosition() {
        return layoutPosition;
    }

    public void setLayoutPosition(int layoutPosition) {
        this.layoutPosition = layoutPosition;
    }

    /**
     * Joins folder and title with the platform separator, e.g. "/sdcard/Music" and "a.mp3" give
     * "/sdcard/Music/a.mp3"; a null field appears as the text "null".
     */
    public String getFileAbsName() {
        return parentFolder + File.separator + title;
    }

    /** The file as a row of my files; AudioFragment.convertToAudioBean turns it back. */
    public DownloadItemData convertToDownloadItemData() {
        DownloadItemData itemData = new DownloadItemData();
        itemData.setParentFolder(parentFolder);
        itemData.setTitle(title);
        itemData.setMimeType(mimeType);
        // The caller field holds the content uri as text and is left untouched when there is no
        // uri.
        if (contentUri != null) {
            itemData.setCaller(contentUri.toString());
        }
        // layoutPosition travels as the row's child position.
        itemData.setChildPosition(layoutPosition);
        itemData.setDuration(duration);
        itemData.setTotalBytes(size);
        // Every row made here is flagged as a local source.
        itemData.setSourceFlag(DownloadItemData.SourceLocal);
        return itemData;
    }
}
