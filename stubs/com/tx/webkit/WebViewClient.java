/*
 * Stand-in for com.tx.webkit.WebViewClient of the browser-engine SDK the app was written for (that SDK
 * cannot be had). The system WebView's callbacks are handed on to the tx forms, with the tx view and
 * tx helper types. A page's start, history entry and finish come from the tx WebView's own page list
 * (see WebView), so those three are not handed on from the system WebView as well.
 */
package com.tx.webkit;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;

public class WebViewClient extends android.webkit.WebViewClient {

    // ---- tx forms: what subclasses override ----

    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request == null ? null : request.getUrl().toString());
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
    }

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        if (request != null && request.isForMainFrame() && error != null) {
            onReceivedError(view, error.getErrorCode(), String.valueOf(error.getDescription()),
                    request.getUrl().toString());
        }
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    public void onFormResubmission(WebView view, Message dontResend, Message resend) {
        dontResend.sendToTarget();
    }

    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
        handler.cancel();
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return null;
    }

    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return shouldInterceptRequest(view, request == null ? null : request.getUrl().toString());
    }

    public void onScaleChanged(WebView view, float oldScale, float newScale) {
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        handler.cancel();
    }

    // ---- the system WebView's callbacks, handed on ----

    @Override
    public final boolean shouldOverrideUrlLoading(android.webkit.WebView view, android.webkit.WebResourceRequest request) {
        return shouldOverrideUrlLoading(WebView.of(view), WebResourceRequest.of(request));
    }

    @Override
    public final boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
        return shouldOverrideUrlLoading(WebView.of(view), url);
    }

    @Override
    public final void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        onReceivedError(WebView.of(view), errorCode, description, failingUrl);
    }

    @Override
    public final void onReceivedError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                      android.webkit.WebResourceError error) {
        onReceivedError(WebView.of(view), WebResourceRequest.of(request), WebResourceError.of(error));
    }

    @Override
    public final void onReceivedHttpError(android.webkit.WebView view, android.webkit.WebResourceRequest request,
                                          android.webkit.WebResourceResponse errorResponse) {
        WebResourceResponse response = errorResponse == null ? null : new WebResourceResponse(
                errorResponse.getMimeType(), errorResponse.getEncoding(), errorResponse.getStatusCode(),
                errorResponse.getReasonPhrase(), errorResponse.getResponseHeaders(), errorResponse.getData());
        onReceivedHttpError(WebView.of(view), WebResourceRequest.of(request), response);
    }

    @Override
    public final void onFormResubmission(android.webkit.WebView view, Message dontResend, Message resend) {
        onFormResubmission(WebView.of(view), dontResend, resend);
    }

    @Override
    public final void onReceivedHttpAuthRequest(android.webkit.WebView view, android.webkit.HttpAuthHandler handler,
                                                String host, String realm) {
        onReceivedHttpAuthRequest(WebView.of(view), new HttpAuthHandler(handler), host, realm);
    }

    @Override
    public final android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view, String url) {
        return shouldInterceptRequest(WebView.of(view), url);
    }

    @Override
    public final android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView view,
                                                                           android.webkit.WebResourceRequest request) {
        return shouldInterceptRequest(WebView.of(view), WebResourceRequest.of(request));
    }

    @Override
    public final void onScaleChanged(android.webkit.WebView view, float oldScale, float newScale) {
        onScaleChanged(WebView.of(view), oldScale, newScale);
    }

    @Override
    public final void onReceivedSslError(android.webkit.WebView view, android.webkit.SslErrorHandler handler,
                                         SslError error) {
        onReceivedSslError(WebView.of(view), new SslErrorHandler(handler), error);
    }
}
