/*
 * Verification screen that loads a page in a JavaScript-enabled WebView, taking the URL from the
 * "recaptcha_url_extra" extra or a default when that is missing or empty. Before loading, it
 * clears the WebView cache and history and all cookies, empties the stored "USER_DATA", and
 * initialises LoginUtils again. The back button and the Back key both finish the screen.
 */
package com.download.ytb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.common.unit.FlurryUtil;
import com.download.ytb.login.LoginUtils;

import java.util.HashMap;

import us.zaltemex.common.utils.SPUtil;

public class ReCaptchaActivity extends Activity {
    /**
     * Class.toString prefixes the name with "class ", so that text appears in every log tag.
     */
    public final static String TAG = ReCaptchaActivity.class.toString();
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recaptcha);

        String url = getIntent().getStringExtra("recaptcha_url_extra");
        if (url == null || url.isEmpty()) {
            url = "https://www.youtube.com";
        }

        findViewById(com.download.ytb.start.R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        webView = (WebView) findViewById(com.download.ytb.start.R.id.reCaptchaWebView);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        HashMap<String, String> params = new HashMap<>();
        params.put("state", "off");
        // Logs the page view with the "state" parameter set to "off".
        FlurryUtil.logEvent("browser_man_mach_verify_page_view", params);

        webView.setWebViewClient(new WebViewClient() {

            @SuppressLint("NewApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                Log.d(TAG, "shouldOverrideUrlLoading: request.url=" + url);

                // Returning false lets this WebView load every link itself instead of handing it
                // to another app. The String overload below covers older API levels and does the
                // same.
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading: url=" + url);

                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        webView.clearCache(true);
        webView.clearHistory();

        CookieManager cookieManager = CookieManager.getInstance();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and later, cookies are removed asynchronously and the result callback is
            // ignored; older levels use the synchronous call.
            cookieManager.removeAllCookies(new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean value) {

                }
            });
        } else {
            cookieManager.removeAllCookie();
        }

        // The stored user data is emptied before LoginUtils.init runs on the next line.
        SPUtil.put(this,"USER_DATA", "");

        LoginUtils.getInstance().init();

        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        // The Back key finishes the screen before being passed to super; other keys go straight to
        // super.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
