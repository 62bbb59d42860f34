/*
 * Stand-in for com.tx.webkit.WebViewDatabase of the browser-engine SDK the app was written for (that SDK cannot be
 * had): the saved form data and logins of the web engine, over the system WebView's.
 */
package com.tx.webkit;

import android.content.Context;

public class WebViewDatabase {

    private final android.webkit.WebViewDatabase mDatabase;

    private WebViewDatabase(android.webkit.WebViewDatabase database) {
        mDatabase = database;
    }

    public static WebViewDatabase getInstance(Context context) {
        return new WebViewDatabase(android.webkit.WebViewDatabase.getInstance(context));
    }

    public void clearUsernamePassword() {
        mDatabase.clearUsernamePassword();
    }

    public void clearHttpAuthUsernamePassword() {
        mDatabase.clearHttpAuthUsernamePassword();
    }

    public void clearFormData() {
        mDatabase.clearFormData();
    }
}
