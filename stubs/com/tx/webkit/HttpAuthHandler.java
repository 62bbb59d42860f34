/*
 * Stand-in for com.tx.webkit.HttpAuthHandler of the browser-engine SDK the app was written for (that SDK cannot be
 * had): the answer to an HTTP login request, handed on to the system WebView's handler.
 */
package com.tx.webkit;

public class HttpAuthHandler extends android.webkit.HttpAuthHandler {

    private final android.webkit.HttpAuthHandler mHandler;

    public HttpAuthHandler(android.webkit.HttpAuthHandler handler) {
        mHandler = handler;
    }

    @Override
    public boolean useHttpAuthUsernamePassword() {
        return mHandler != null && mHandler.useHttpAuthUsernamePassword();
    }

    @Override
    public void proceed(String username, String password) {
        if (mHandler != null) {
            mHandler.proceed(username, password);
        }
    }

    @Override
    public void cancel() {
        if (mHandler != null) {
            mHandler.cancel();
        }
    }
}
