package com.download.ytb.web;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the page of the extra "URL" (help pages, the YouTube sign-in). When a page that started on
 * another host ends on m.youtube.com (the sign-in's return address), the result is 1: signed in.
 */
public class WebViewActivity extends Activity {

    public static final int RESULT_LOGIN_OK = 1;

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String url = getIntent().getStringExtra("URL");
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                // With no URL the start host is null, so any m.youtube.com page counts as signed
                // in.
                String startHost = url == null ? null : Uri.parse(url).getHost();
                // If the start page is itself on m.youtube.com, sign-in is never reported and the
                // page stays open.
                if ("m.youtube.com".equals(Uri.parse(pageUrl).getHost()) && !"m.youtube.com".equals(startHost)) {
                    // The result is only set here. Leaving by back keeps the default
                    // RESULT_CANCELED.
                    setResult(RESULT_LOGIN_OK);
                    finish();
                }
            }
        });
        setContentView(mWebView);
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before the activity's own teardown.
        mWebView.destroy();
        super.onDestroy();
    }
}
