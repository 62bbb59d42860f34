/*
 * Stand-in for com.tx.webkit.WebChromeClient of the browser-engine SDK the app was written for (that SDK
 * cannot be had). The system WebView's callbacks are handed on to the tx forms, with the tx view and
 * tx helper types (results, callbacks, file-chooser parameters, the new-window transport).
 */
package com.tx.webkit;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.view.View;

public class WebChromeClient extends android.webkit.WebChromeClient {

    public interface CustomViewCallback extends android.webkit.WebChromeClient.CustomViewCallback {
    }

    /** What a page's file input asks for, over the system WebView's parameters. */
    public static class FileChooserParams extends android.webkit.WebChromeClient.FileChooserParams {
        private final android.webkit.WebChromeClient.FileChooserParams mParams;

        public FileChooserParams(android.webkit.WebChromeClient.FileChooserParams params) {
            mParams = params;
        }

        @Override
        public int getMode() {
            return mParams.getMode();
        }

        @Override
        public String[] getAcceptTypes() {
            return mParams.getAcceptTypes();
        }

        @Override
        public boolean isCaptureEnabled() {
            return mParams.isCaptureEnabled();
        }

        @Override
        public CharSequence getTitle() {
            return mParams.getTitle();
        }

        @Override
        public String getFilenameHint() {
            return mParams.getFilenameHint();
        }

        @Override
        public Intent createIntent() {
            return mParams.createIntent();
        }
    }

    // ---- tx forms: what subclasses override ----

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onReceivedTitle(WebView view, String title) {
    }

    public void onReceivedIcon(WebView view, Bitmap icon) {
    }

    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        return false;
    }

    public void onCloseWindow(WebView window) {
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
        uploadFile.onReceiveValue(null);
    }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        return false;
    }

    public void onShowCustomView(View view, CustomViewCallback callback) {
    }

    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
    }

    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
    }

    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota, long estimatedDatabaseSize,
                                        long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
        quotaUpdater.updateQuota(quota);
    }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        return false;
    }

    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        return false;
    }

    // ---- the system WebView's callbacks, handed on ----

    @Override
    public final void onProgressChanged(android.webkit.WebView view, int newProgress) {
        onProgressChanged(WebView.of(view), newProgress);
    }

    @Override
    public final void onReceivedTitle(android.webkit.WebView view, String title) {
        onReceivedTitle(WebView.of(view), title);
    }

    @Override
    public final void onReceivedIcon(android.webkit.WebView view, Bitmap icon) {
        onReceivedIcon(WebView.of(view), icon);
    }

    /** The page's transport is swapped for a tx one, which hands the new tx view on to it. */
    @Override
    public final boolean onCreateWindow(android.webkit.WebView view, boolean isDialog, boolean isUserGesture,
                                        Message resultMsg) {
        if (resultMsg != null && resultMsg.obj instanceof android.webkit.WebView.WebViewTransport) {
            resultMsg.obj = new WebView.WebViewTransport((android.webkit.WebView.WebViewTransport) resultMsg.obj);
        }
        return onCreateWindow(WebView.of(view), isDialog, isUserGesture, resultMsg);
    }

    @Override
    public final void onCloseWindow(android.webkit.WebView window) {
        onCloseWindow(WebView.of(window));
    }

    @Override
    public final boolean onShowFileChooser(android.webkit.WebView webView,
                                           final android.webkit.ValueCallback<Uri[]> filePathCallback,
                                           android.webkit.WebChromeClient.FileChooserParams fileChooserParams) {
        ValueCallback<Uri[]> callback = filePathCallback == null ? null : filePathCallback::onReceiveValue;
        return onShowFileChooser(WebView.of(webView), callback,
                fileChooserParams == null ? null : new FileChooserParams(fileChooserParams));
    }

    @Override
    public final void onShowCustomView(View view, final android.webkit.WebChromeClient.CustomViewCallback callback) {
        onShowCustomView(view, callback == null ? null : (CustomViewCallback) callback::onCustomViewHidden);
    }

    @Override
    public final void onShowCustomView(View view, int requestedOrientation,
                                       final android.webkit.WebChromeClient.CustomViewCallback callback) {
        onShowCustomView(view, requestedOrientation,
                callback == null ? null : (CustomViewCallback) callback::onCustomViewHidden);
    }

    @Override
    public final void onGeolocationPermissionsShowPrompt(String origin,
                                                         android.webkit.GeolocationPermissions.Callback callback) {
        onGeolocationPermissionsShowPrompt(origin, GeolocationPermissions.of(callback));
    }

    @Override
    public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long quota,
                                              long estimatedDatabaseSize, long totalQuota,
                                              final android.webkit.WebStorage.QuotaUpdater quotaUpdater) {
        onExceededDatabaseQuota(url, databaseIdentifier, quota, estimatedDatabaseSize, totalQuota,
                quotaUpdater::updateQuota);
    }

    @Override
    public final boolean onJsAlert(android.webkit.WebView view, String url, String message,
                                   android.webkit.JsResult result) {
        return onJsAlert(WebView.of(view), url, message, new JsResult(result));
    }

    @Override
    public final boolean onJsConfirm(android.webkit.WebView view, String url, String message,
                                     android.webkit.JsResult result) {
        return onJsConfirm(WebView.of(view), url, message, new JsResult(result));
    }

    @Override
    public final boolean onJsPrompt(android.webkit.WebView view, String url, String message, String defaultValue,
                                    android.webkit.JsPromptResult result) {
        return onJsPrompt(WebView.of(view), url, message, defaultValue, new JsPromptResult(result));
    }
}
