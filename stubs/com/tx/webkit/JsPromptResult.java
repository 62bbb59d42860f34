/*
 * Stand-in for com.tx.webkit.JsPromptResult of the browser-engine SDK the app was written for (that SDK cannot be
 * had): the answer to a page's prompt, handed on to the system WebView's result.
 */
package com.tx.webkit;

public class JsPromptResult extends JsResult {

    private final android.webkit.JsPromptResult mPromptResult;

    public JsPromptResult(android.webkit.JsPromptResult result) {
        super(result);
        mPromptResult = result;
    }

    public void confirm(String value) {
        if (mPromptResult != null) {
            mPromptResult.confirm(value);
        }
    }
}
