/*
 * Stand-in for com.tx.webkit.extension.WebSettingsExtension of the browser-engine SDK the app was written for (that SDK
 * cannot be had): the engine's own page settings beside a WebView's settings. The system
 * WebView has none of these features, so the values are kept for the page that asks but change nothing.
 */
package com.tx.webkit.extension;

import android.webkit.WebSettings;

import java.util.Map;
import java.util.WeakHashMap;

public class WebSettingsExtension {

    private static final Map<WebSettings, WebSettingsExtension> sExtensions = new WeakHashMap<>();

    private boolean mPageCacheEnabled;
    private boolean mSavePasswordEnabled;
    private boolean mSwipeRefreshEnabled;
    private int mSwipeRefreshColor;
    private int mSwipeRefreshBackgroundColor;
    private boolean mFastScrollbarEnabled;
    private boolean mReadModeEnabled;
    private boolean mWebAppEnabled;
    private boolean mUseSystemMediaPlayer;
    private boolean mAdaptiveVideoEnabled;
    private boolean mNightModeEnabled;

    public static synchronized WebSettingsExtension get(WebSettings settings) {
        WebSettingsExtension extension = sExtensions.get(settings);
        if (extension == null) {
            extension = new WebSettingsExtension();
            sExtensions.put(settings, extension);
        }
        return extension;
    }

    public void setPageCacheEnabled(boolean enabled) {
        mPageCacheEnabled = enabled;
    }

    public void setSavePasswordEnabled(boolean enabled) {
        mSavePasswordEnabled = enabled;
    }

    public void setSwipeRefreshEnabled(boolean enabled) {
        mSwipeRefreshEnabled = enabled;
    }

    public void setSwipeRefreshColors(int color, int backgroundColor) {
        mSwipeRefreshColor = color;
        mSwipeRefreshBackgroundColor = backgroundColor;
    }

    public void setFastScrollbarEnabled(boolean enabled) {
        mFastScrollbarEnabled = enabled;
    }

    public void setReadModeEnabled(boolean enabled) {
        mReadModeEnabled = enabled;
    }

    public void setWebAppEnabled(boolean enabled) {
        mWebAppEnabled = enabled;
    }

    public void setUseSystemMediaPlayer(boolean use) {
        mUseSystemMediaPlayer = use;
    }

    public void setAdaptiveVideoEnabled(boolean enabled) {
        mAdaptiveVideoEnabled = enabled;
    }

    /** Returns whether the setting changed, so the caller knows the page must be redrawn. */
    public boolean setNightModeEnabled(boolean enabled) {
        boolean changed = mNightModeEnabled != enabled;
        mNightModeEnabled = enabled;
        return changed;
    }
}
