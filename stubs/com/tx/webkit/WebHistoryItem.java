/*
 * Stand-in for com.tx.webkit.WebHistoryItem of the browser-engine SDK the app was written for (that SDK cannot be
 * had): one entry of a WebView's page list.
 */
package com.tx.webkit;

import android.graphics.Bitmap;

public class WebHistoryItem extends android.webkit.WebHistoryItem {

    private final String mUrl;
    private final String mOriginalUrl;
    private final String mTitle;

    WebHistoryItem(String url, String originalUrl, String title) {
        mUrl = url;
        mOriginalUrl = originalUrl;
        mTitle = title;
    }

    @Override
    public int getId() {
        return System.identityHashCode(this);
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public String getOriginalUrl() {
        return mOriginalUrl;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public Bitmap getFavicon() {
        return null;
    }

    @Override
    protected WebHistoryItem clone() {
        return new WebHistoryItem(mUrl, mOriginalUrl, mTitle);
    }
}
