/*
 * Stand-in for com.tx.webkit.URLUtil of the browser-engine SDK the app was written for (that SDK cannot be
 * had): URL checks, as the system's.
 */
package com.tx.webkit;

public class URLUtil {

    public static boolean isDataUrl(String url) {
        return android.webkit.URLUtil.isDataUrl(url);
    }
}
