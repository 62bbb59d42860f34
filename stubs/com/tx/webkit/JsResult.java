/*
 * Stand-in for com.tx.webkit.JsResult of the browser-engine SDK the app was written for (that SDK cannot be
 * had): the answer to a page's alert or confirm, handed on to the system WebView's result.
 */
package com.tx.webkit;

public class JsResult {

    private final android.webkit.JsResult mResult;

    public JsResult(android.webkit.JsResult result) {
        mResult = result;
    }

    public void confirm() {
        if (mResult != null) {
            mResult.confirm();
        }
    }

    public void cancel() {
        if (mResult != null) {
            mResult.cancel();
        }
    }
}
