/*
 * Shows a help and feedback web page in a WebView with JavaScript enabled, and titles the toolbar
 * by which page finished loading. The toolbar's navigation button and the back key both step back
 * through the page history and close the screen only when there is none.
 */
package com.download.ytb.my;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.download.ytb.start.BaseActivity;
import com.tx.webkit.WebView;
import com.tx.webkit.WebViewClient;

public class HelpFeedbackActivity extends BaseActivity implements View.OnClickListener {

    private Toolbar helpFeedbackToolbar;

    private WebView helpFeedbackWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        helpFeedbackToolbar = (Toolbar) findViewById(com.download.ytb.start.R.id.help_feedback_toolbar);
        initWebView();
        helpFeedbackToolbar.setNavigationOnClickListener(this);
    }

    private void initWebView() {
        helpFeedbackWebView = (WebView) findViewById(com.download.ytb.start.R.id.help_feedback_webview);
        helpFeedbackWebView.getSettings().setJavaScriptEnabled(true);
        helpFeedbackWebView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Only the exact start address gives the help title; any other address, even one
                // differing only after the #, gives the feedback title.
                if(URL.equals(s)){
                    helpFeedbackToolbar.setTitle(com.syrenor.videoplayer.R.string.my_help_title);
                }else{
                    helpFeedbackToolbar.setTitle(com.syrenor.videoplayer.R.string.feedback);
                }
            }
        });


        helpFeedbackWebView.loadUrl(URL);
    }

    @Override
    public void onClick(View view) {
        if (helpFeedbackWebView.canGoBack()) {
            helpFeedbackWebView.goBack();
        } else {
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming the back key here keeps it from closing the activity while history remains.
        if(keyCode == KeyEvent.KEYCODE_BACK && helpFeedbackWebView.canGoBack()){
            helpFeedbackWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Start page address; onPageFinished compares loaded URLs against it as exact strings.
     */
    private static String URL = "http://feedback.example/feedback.html#/";
}
