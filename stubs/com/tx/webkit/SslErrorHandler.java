/*
 * Stand-in for com.tx.webkit.SslErrorHandler of the browser-engine SDK the app was written for (that SDK cannot be
 * had): the answer to a certificate error, handed on to the system WebView's handler.
 */
package com.tx.webkit;

public class SslErrorHandler extends android.webkit.SslErrorHandler {

    private final android.webkit.SslErrorHandler mHandler;

    public SslErrorHandler(android.webkit.SslErrorHandler handler) {
        mHandler = handler;
    }

    @Override
    public void proceed() {
        if (mHandler != null) {
            mHandler.proceed();
        }
    }

    @Override
    public void cancel() {
        if (mHandler != null) {
            mHandler.cancel();
        }
    }
}
