/*
 * Stand-in for com.tx.webkit.CookieManager of the browser-engine SDK the app was written for (that SDK cannot be
 * had): the cookie store of the web engine, over the system WebView's.
 */
package com.tx.webkit;

public class CookieManager {

    private static final CookieManager sInstance = new CookieManager();

    public static CookieManager getInstance() {
        return sInstance;
    }

    private android.webkit.CookieManager cookies() {
        return android.webkit.CookieManager.getInstance();
    }

    public void setAcceptCookie(boolean accept) {
        cookies().setAcceptCookie(accept);
    }

    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        cookies().setAcceptThirdPartyCookies(webView, accept);
    }

    public String getCookie(String url) {
        return cookies().getCookie(url);
    }

    public void removeExpiredCookie() {
        cookies().removeExpiredCookie();
    }

    public void removeSessionCookie() {
        cookies().removeSessionCookies(null);
    }

    public void removeAllCookie() {
        cookies().removeAllCookies(null);
    }
}
