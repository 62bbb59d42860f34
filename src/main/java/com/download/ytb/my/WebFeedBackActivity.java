/*
 * Shows the address given in the "URL" extra in a full-screen web view, and lets the back key step
 * through the page history before the screen is left.
 */
package com.download.ytb.my;

import android.os.Bundle;
import android.view.KeyEvent;

import com.download.ytb.start.BaseActivity;
import com.tx.webkit.WebView;
import com.tx.webkit.WebViewClient;

/** Shows the web page whose address comes in the intent extra "URL" (the privacy policy of the settings). */
public class WebFeedBackActivity extends BaseActivity {

    private WebView webFeedBackWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webFeedBackWebView = new WebView(this);
        webFeedBackWebView.getSettings().setJavaScriptEnabled(true);
        webFeedBackWebView.setWebViewClient(new WebViewClient());
        setContentView(webFeedBackWebView);
        webFeedBackWebView.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the web history; only when there is no earlier page does the key fall
        // through and close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && webFeedBackWebView.canGoBack()) {
            webFeedBackWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
