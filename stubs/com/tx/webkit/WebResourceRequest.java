/*
 * Stand-in for com.tx.webkit.WebResourceRequest of the browser-engine SDK the app was written for (that SDK cannot be
 * had): a request a page makes, over the system WebView's request.
 */
package com.tx.webkit;

import android.net.Uri;

import java.util.Map;

public interface WebResourceRequest extends android.webkit.WebResourceRequest {

    static WebResourceRequest of(final android.webkit.WebResourceRequest request) {
        if (request == null || request instanceof WebResourceRequest) {
            return (WebResourceRequest) request;
        }
        return new WebResourceRequest() {
            @Override
            public Uri getUrl() {
                return request.getUrl();
            }

            @Override
            public boolean isForMainFrame() {
                return request.isForMainFrame();
            }

            @Override
            public boolean isRedirect() {
                return request.isRedirect();
            }

            @Override
            public boolean hasGesture() {
                return request.hasGesture();
            }

            @Override
            public String getMethod() {
                return request.getMethod();
            }

            @Override
            public Map<String, String> getRequestHeaders() {
                return request.getRequestHeaders();
            }
        };
    }
}
