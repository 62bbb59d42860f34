package com.syrenor.spn.share;

import android.graphics.Bitmap;

/** What a share shows and hands on: the page or video, its text and picture. */
public class ShareInfo {

    private String mTitle;
    private String mUrl;
    private String mDescription;
    private boolean mShareApp;
    private String mDataUrl;
    private int mType;
    private int mDataType;
    private Bitmap mBitmap;

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public void setShareApp(boolean shareApp) {
        mShareApp = shareApp;
    }

    public void setDataUrl(String dataUrl) {
        mDataUrl = dataUrl;
    }

    public void setType(int type) {
        mType = type;
    }

    public void setDataType(int dataType) {
        mDataType = dataType;
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
