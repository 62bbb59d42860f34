package com.syrenor.spn.share;

import android.graphics.Bitmap;

/**
 * What the share sheet hands on: the page's title, URL and description, or a file (data URL and
 * type), with an optional picture.
 */
public class ShareInfo {
    /**
     * A plain holder filled through setters; only the URL can be read back.
     */
    private String title;
    private String url;
    private String description;
    private boolean shareApp;
    /**
     * dataUrl and dataType describe a shared file; title, url and description a shared page.
     */
    private String dataUrl;
    private int type;
    private int dataType;
    private Bitmap bitmap;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setShareApp(boolean shareApp) {
        this.shareApp = shareApp;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * Keeps the caller's bitmap itself, not a copy, so changes to it show here.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
