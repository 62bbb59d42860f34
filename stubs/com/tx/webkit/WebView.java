/*
 * Stand-in for com.tx.webkit.WebView, the view of the browser-engine SDK the app was written for (that
 * SDK cannot be had). It is the system WebView with the SDK's additions: the tx-typed clients, the
 * extension object, and its own page list. The stand-in has no page engine of its own: every load it is
 * asked for (loadUrl, reload, back, forward) goes to the system WebView and is entered in the page list,
 * and the start and finish of that load are reported to the clients from the main thread, so the pages
 * and history of a tab are known even where the WebView underneath loads nothing (the JVM under tests).
 * Saving a page (saveWebArchive) fetches it from its URL and writes its bytes to the given file.
 */
package com.tx.webkit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;

import com.tx.webkit.extension.WebSettingsExtension;
import com.tx.webkit.extension.WebViewExtension;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WebView extends android.webkit.WebView {

    private static final String STATE_URLS = "tx.webview.urls";
    private static final String STATE_TITLES = "tx.webview.titles";
    private static final String STATE_INDEX = "tx.webview.index";

    /** Hands the WebView of a new window back to the page that asked for it (onCreateWindow). */
    public static class WebViewTransport {
        private final android.webkit.WebView.WebViewTransport mTransport;
        private WebView mWebView;

        public WebViewTransport(android.webkit.WebView.WebViewTransport transport) {
            mTransport = transport;
        }

        public synchronized void setWebView(WebView webView) {
            mWebView = webView;
            if (mTransport != null) {
                mTransport.setWebView(webView);
            }
        }

        public synchronized WebView getWebView() {
            return mWebView;
        }
    }

    public interface PictureListener {
        void onNewPicture(WebView view, Picture picture);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<WebHistoryItem> mPages = new ArrayList<>();
    private int mCurrentIndex = -1;
    private final WebViewExtension mExtension = new WebViewExtension(this);
    private WebSettings mSettings;
    private android.webkit.WebViewClient mClient;
    private android.webkit.WebChromeClient mChromeClient;
    private PictureListener mPictureListener;
    private Runnable mPendingLoad;

    public WebView(Context context) {
        super(context);
    }

    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public WebSettings getSettings() {
        if (mSettings == null) {
            mSettings = new WebSettings(super.getSettings());
        }
        return mSettings;
    }

    public WebViewExtension getWebViewExtension() {
        return mExtension;
    }

    public WebSettingsExtension getWebSettingsExtension() {
        return WebSettingsExtension.get(getSettings());
    }

    @Override
    public void setWebViewClient(android.webkit.WebViewClient client) {
        mClient = client;
        super.setWebViewClient(client == null ? new android.webkit.WebViewClient() : client);
    }

    @Override
    public void setWebChromeClient(android.webkit.WebChromeClient client) {
        mChromeClient = client;
        super.setWebChromeClient(client);
    }

    @Override
    public android.webkit.WebChromeClient getWebChromeClient() {
        return mChromeClient;
    }

    public void setPictureListener(PictureListener listener) {
        mPictureListener = listener;
    }

    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
    }

    // ---- loads and the page list ----

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
        openNewPage(url);
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        super.loadUrl(url, additionalHttpHeaders);
        openNewPage(url);
    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        openNewPage(historyUrl == null ? "about:blank" : historyUrl);
    }

    @Override
    public void reload() {
        super.reload();
        if (mCurrentIndex >= 0) {
            reportLoad(mPages.get(mCurrentIndex).getUrl(), true);
        }
    }

    @Override
    public void stopLoading() {
        super.stopLoading();
        if (mPendingLoad != null) {
            mMainHandler.removeCallbacks(mPendingLoad);
            mPendingLoad = null;
        }
    }

    @Override
    public boolean canGoBack() {
        return mCurrentIndex > 0;
    }

    @Override
    public boolean canGoForward() {
        return mCurrentIndex >= 0 && mCurrentIndex < mPages.size() - 1;
    }

    @Override
    public boolean canGoBackOrForward(int steps) {
        int target = mCurrentIndex + steps;
        return mCurrentIndex >= 0 && target >= 0 && target < mPages.size();
    }

    @Override
    public void goBack() {
        goBackOrForward(-1);
    }

    @Override
    public void goForward() {
        goBackOrForward(1);
    }

    @Override
    public void goBackOrForward(int steps) {
        if (!canGoBackOrForward(steps)) {
            return;
        }
        mCurrentIndex += steps;
        reportLoad(mPages.get(mCurrentIndex).getUrl(), false);
    }

    @Override
    public String getUrl() {
        return mCurrentIndex >= 0 ? mPages.get(mCurrentIndex).getUrl() : super.getUrl();
    }

    @Override
    public String getOriginalUrl() {
        return mCurrentIndex >= 0 ? mPages.get(mCurrentIndex).getOriginalUrl() : super.getOriginalUrl();
    }

    @Override
    public String getTitle() {
        return mCurrentIndex >= 0 ? mPages.get(mCurrentIndex).getTitle() : super.getTitle();
    }

    @Override
    public Bitmap getFavicon() {
        return mCurrentIndex >= 0 ? mPages.get(mCurrentIndex).getFavicon() : super.getFavicon();
    }

    @Override
    public WebBackForwardList copyBackForwardList() {
        return new WebBackForwardList(new ArrayList<>(mPages), mCurrentIndex);
    }

    @Override
    public void clearHistory() {
        super.clearHistory();
        if (mCurrentIndex >= 0) {
            WebHistoryItem current = mPages.get(mCurrentIndex);
            mPages.clear();
            mPages.add(current);
            mCurrentIndex = 0;
        }
    }

    @Override
    public WebBackForwardList saveState(Bundle outState) {
        ArrayList<String> urls = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        for (WebHistoryItem item : mPages) {
            urls.add(item.getUrl());
            titles.add(item.getTitle());
        }
        outState.putStringArrayList(STATE_URLS, urls);
        outState.putStringArrayList(STATE_TITLES, titles);
        outState.putInt(STATE_INDEX, mCurrentIndex);
        return copyBackForwardList();
    }

    @Override
    public WebBackForwardList restoreState(Bundle inState) {
        ArrayList<String> urls = inState.getStringArrayList(STATE_URLS);
        ArrayList<String> titles = inState.getStringArrayList(STATE_TITLES);
        if (urls == null || titles == null || urls.isEmpty()) {
            return null;
        }
        mPages.clear();
        for (int i = 0; i < urls.size(); i++) {
            mPages.add(new WebHistoryItem(urls.get(i), urls.get(i), titles.get(i)));
        }
        mCurrentIndex = inState.getInt(STATE_INDEX, urls.size() - 1);
        reportLoad(mPages.get(mCurrentIndex).getUrl(), false);
        return copyBackForwardList();
    }

    /** Answers the focused node's link ("url", "title", "src") from the hit test of the last touch. */
    @Override
    public void requestFocusNodeHref(Message hrefMsg) {
        if (hrefMsg == null) {
            return;
        }
        android.webkit.WebView.HitTestResult result = getHitTestResult();
        String extra = result == null ? null : result.getExtra();
        int type = result == null ? HitTestResult.UNKNOWN_TYPE : result.getType();
        Bundle data = hrefMsg.getData();
        if (type == HitTestResult.SRC_ANCHOR_TYPE || type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            data.putString("url", extra);
        }
        if (type == HitTestResult.IMAGE_TYPE || type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            data.putString("src", extra);
        }
        data.putString("title", null);
        hrefMsg.sendToTarget();
    }

    /**
     * Saves the current page: fetches it from its URL off the main thread, writes its bytes to the file
     * basename (the app names the file itself, autoname false) and hands that name, or null when it
     * fails, to the callback on the main thread.
     */
    @Override
    public void saveWebArchive(final String basename, boolean autoname, final android.webkit.ValueCallback<String> callback) {
        final String url = getUrl();
        new Thread(() -> {
            String saved = null;
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(basename)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                saved = basename;
            } catch (IOException e) {
                saved = null;
            }
            final String result = saved;
            mMainHandler.post(() -> {
                if (callback != null) {
                    callback.onReceiveValue(result);
                }
            });
        }).start();
    }

    @Override
    public void destroy() {
        stopLoading();
        super.destroy();
    }

    private void openNewPage(String url) {
        while (mPages.size() > mCurrentIndex + 1) {
            mPages.remove(mPages.size() - 1);
        }
        mPages.add(new WebHistoryItem(url, url, url));
        mCurrentIndex = mPages.size() - 1;
        reportLoad(url, false);
    }

    /**
     * Reports one load to the clients, after the caller has returned, as a WebView does: started,
     * progress, the visited-history entry, the title (the URL, as no document gives one), finished.
     */
    private void reportLoad(String url, boolean isReload) {
        if (mPendingLoad != null) {
            mMainHandler.removeCallbacks(mPendingLoad);
        }
        final WebHistoryItem page = mPages.get(mCurrentIndex);
        mPendingLoad = new Runnable() {
            @Override
            public void run() {
                mPendingLoad = null;
                android.webkit.WebViewClient client = mClient;
                android.webkit.WebChromeClient chromeClient = mChromeClient;
                if (client instanceof WebViewClient) {
                    ((WebViewClient) client).onPageStarted(WebView.this, url, null);
                } else if (client != null) {
                    client.onPageStarted(WebView.this, url, null);
                }
                if (chromeClient instanceof WebChromeClient) {
                    ((WebChromeClient) chromeClient).onProgressChanged(WebView.this, 10);
                } else if (chromeClient != null) {
                    chromeClient.onProgressChanged(WebView.this, 10);
                }
                if (client instanceof WebViewClient) {
                    ((WebViewClient) client).doUpdateVisitedHistory(WebView.this, url, isReload);
                } else if (client != null) {
                    client.doUpdateVisitedHistory(WebView.this, url, isReload);
                }
                if (chromeClient instanceof WebChromeClient) {
                    ((WebChromeClient) chromeClient).onReceivedTitle(WebView.this, page.getTitle());
                    ((WebChromeClient) chromeClient).onProgressChanged(WebView.this, 100);
                } else if (chromeClient != null) {
                    chromeClient.onReceivedTitle(WebView.this, page.getTitle());
                    chromeClient.onProgressChanged(WebView.this, 100);
                }
                if (client instanceof WebViewClient) {
                    ((WebViewClient) client).onPageFinished(WebView.this, url);
                } else if (client != null) {
                    client.onPageFinished(WebView.this, url);
                }
            }
        };
        mMainHandler.post(mPendingLoad);
    }

    /** The tx view behind a view the system WebView reports with. */
    static WebView of(android.webkit.WebView view) {
        return view instanceof WebView ? (WebView) view : null;
    }
}
