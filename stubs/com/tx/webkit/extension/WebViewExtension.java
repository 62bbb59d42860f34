/*
 * Stand-in for com.tx.webkit.extension.WebViewExtension of the browser-engine SDK the app was written for
 * (that SDK cannot be had): the engine's extra controls of one WebView. The system WebView has no top or
 * bottom controls: the bottom sizes are kept as set, the top ones stay 0. Text selection: selectText is
 * the engine's selection event (a long press on text); it tells the extension client, and the selection
 * calls act on that text.
 */
package com.tx.webkit.extension;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Rect;

import com.tx.webkit.WebView;

public class WebViewExtension {

    /** What was under the finger of a long press. */
    public static class HitTestResultExt {
        private final int mType;
        private final String mExtra;
        private final String mFocusAnchorUrl;

        public HitTestResultExt(int type, String extra, String focusAnchorUrl) {
            mType = type;
            mExtra = extra;
            mFocusAnchorUrl = focusAnchorUrl;
        }

        public int getType() {
            return mType;
        }

        public String getExtra() {
            return mExtra;
        }

        public String getFocusAnchorUrl() {
            return mFocusAnchorUrl;
        }
    }

    private final WebView mWebView;
    private WebViewExtensionClient mClient;
    private String mNativePageScheme;
    private int mBottomControlsHeight;
    private int mBottomBarHeight;
    private String mSelectedText;

    public WebViewExtension(WebView webView) {
        mWebView = webView;
    }

    public void setWebViewClient(WebViewExtensionClient client) {
        mClient = client;
    }

    public WebViewExtensionClient getWebViewClient() {
        return mClient;
    }

    /** Pages of this scheme are the app's own (native) pages, not loaded from the network. */
    public void setNativePageScheme(String scheme) {
        mNativePageScheme = scheme;
    }

    public void forceRedraw(boolean invalidateAll) {
        mWebView.invalidate();
    }

    public int getBottomControlsHeight() {
        return mBottomControlsHeight;
    }

    public void setBottomControlsHeight(int height) {
        mBottomControlsHeight = height;
    }

    public int getBottomBarHeight() {
        return mBottomBarHeight;
    }

    public void setBottomBarHeight(int height) {
        mBottomBarHeight = height;
    }

    public int getTopContentOffsetY() {
        return 0;
    }

    public int getTopControlsOffsetY() {
        return 0;
    }

    public int getTopControlsHeight() {
        return 0;
    }

    public void updateTopControlsState(int constraints, int current, boolean animate) {
    }

    public void cancelFling() {
        mWebView.flingScroll(0, 0);
    }

    /** The engine's selection event: text is selected at rect on the screen. */
    public void selectText(String text, Rect rect) {
        mSelectedText = text;
        if (mClient != null) {
            mClient.onSelectionChanged(mWebView, text);
            mClient.showSelectionMenu(mWebView, rect, text);
        }
    }

    public void selectAll() {
        if (mClient != null && mSelectedText != null) {
            mClient.onSelectionChanged(mWebView, mSelectedText);
        }
    }

    public void copySelected() {
        if (mSelectedText != null) {
            ClipboardManager clipboard = (ClipboardManager) mWebView.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText(null, mSelectedText));
        }
    }

    /** Copies the selection and ends it. */
    public void selectCopy() {
        copySelected();
        unSelect();
    }

    /** Pasting goes into a focused input of the page; the system WebView gets no text here. */
    public void pasteClipboard() {
        if (mClient != null) {
            mClient.onHidePasteMenu(mWebView);
        }
    }

    public void dismissTextHandles() {
        if (mClient != null) {
            mClient.hideSelectionMenu(mWebView);
        }
    }

    public void unSelect() {
        mSelectedText = null;
        if (mClient != null) {
            mClient.clearSelection(mWebView);
            mClient.hideSelectionMenu(mWebView);
        }
    }

    /** Fetches an image of the page and hands its bytes to the client; the bytes are null when it fails. */
    public void asyncGetImageDataForUrl(final String url) {
        new Thread(() -> {
            byte[] data = null;
            try (java.io.InputStream in = new java.net.URL(url).openStream()) {
                java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                data = out.toByteArray();
            } catch (java.io.IOException e) {
                data = null;
            }
            final byte[] result = data;
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                if (mClient != null) {
                    mClient.onAsyncGetImageDataForUrl(mWebView, url, result);
                }
            });
        }).start();
    }
}
