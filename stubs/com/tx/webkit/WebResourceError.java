/*
 * Stand-in for com.tx.webkit.WebResourceError of the browser-engine SDK the app was written for (that SDK cannot be
 * had): an error a request ran into.
 */
package com.tx.webkit;

public class WebResourceError extends android.webkit.WebResourceError {

    private final int mErrorCode;
    private final CharSequence mDescription;

    public WebResourceError(int errorCode, CharSequence description) {
        mErrorCode = errorCode;
        mDescription = description;
    }

    static WebResourceError of(android.webkit.WebResourceError error) {
        if (error == null || error instanceof WebResourceError) {
            return (WebResourceError) error;
        }
        return new WebResourceError(error.getErrorCode(), error.getDescription());
    }

    @Override
    public int getErrorCode() {
        return mErrorCode;
    }

    @Override
    public CharSequence getDescription() {
        return mDescription;
    }
}
