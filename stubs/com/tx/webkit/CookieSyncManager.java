/*
 * Stand-in for com.tx.webkit.CookieSyncManager of the browser-engine SDK the app was written for (that SDK cannot be
 * had): the engine's cookie sync, over the system WebView's.
 */
package com.tx.webkit;

import android.content.Context;

public class CookieSyncManager {

    public static android.webkit.CookieSyncManager createInstance(Context context) {
        return android.webkit.CookieSyncManager.createInstance(context);
    }
}
