/*
 * Carries one media file's fields through plain getters and setters.
 * MusicCtrlHelper.updateMyFileVideosAudios copies its display name, folder, content uri, duration,
 * size and getFileAbsName into AudioBeans so the videos can be queued as audio, and
 * convertToDownloadItemData turns it into a local DownloadItemData row.
 */
package com.syrenor.spn.music;

import android.net.Uri;

import com.syrenor.dao.gen.DownloadItemData;

import java.io.File;
import java.io.Serializable;

/**
 * One video (or picture) file of the device, as my files and the status saver list it.
 */
public class VideoBean implements Serializable {

    private int id;
    private String displayName;
    private int duration;
    private long size;
    /**
     * Transient, so it is null in any copy rebuilt by Java serialization; the other fields
     * survive.
     */
    private transient Uri contentUri;
    private long lastModified;
    private String parentFolder;
    private String cover;
    private boolean download;
    private int layoutPosition;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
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

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    /** Whether the status saver already saved this file. */
    public boolean isDownload() {
        return download;
    }

    public void setDownload(boolean download) {
        this.download = download;
    }

    public int getLayoutPosition() {
        return layoutPosition;
    }

    public void setLayoutPosition(int layoutPosition) {
        this.layoutPosition = layoutPosition;
    }

    /**
     * Folder plus separator plus display name, e.g. "/sdcard/DCIM" and "v.mp4" give
     * "/sdcard/DCIM/v.mp4"; a null part appears as "null".
     */
    public String getFileAbsName() {
        return parentFolder + File.separator + displayName;
    }

    /** The file as a row of my files; VideoFragment.convertToVideoBean turns it back. */
    public DownloadItemData convertToDownloadItemData() {
        // Unlike AudioBean's version no mime type is set here; the title takes the display name.
        DownloadItemData itemData = new DownloadItemData();
        itemData.setParentFolder(parentFolder);
        itemData.setTitle(displayName);
        // Stores the uri as text in caller only when one is set, leaving the row's default
        // otherwise.
        if (contentUri != null) {
            itemData.setCaller(contentUri.toString());
        }
        itemData.setChildPosition(layoutPosition);
        itemData.setDuration(duration);
        itemData.setTotalBytes(size);
        // Every row made here carries the local source flag, as AudioBean's rows do.
        itemData.setSourceFlag(DownloadItemData.SourceLocal);
        return itemData;
    }
}
