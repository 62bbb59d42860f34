/*
 * Stand-in for com.tx.webkit.WebStorage of the browser-engine SDK the app was written for (that SDK cannot be
 * had): the web storage of all pages, over the system WebView's.
 */
package com.tx.webkit;

public class WebStorage {

    public interface QuotaUpdater extends android.webkit.WebStorage.QuotaUpdater {
    }

    private static final WebStorage sInstance = new WebStorage();

    public static WebStorage getInstance() {
        return sInstance;
    }

    public void deleteAllData() {
        android.webkit.WebStorage.getInstance().deleteAllData();
    }
}
