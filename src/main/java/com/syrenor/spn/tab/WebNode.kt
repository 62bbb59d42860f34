package com.syrenor.spn.tab

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.syrenor.spn.BrowserUtil
import com.syrenor.spn.settings.MainPreference
import com.syrenor.videoplayer.R
import com.tx.webkit.WebBackForwardList
import com.tx.webkit.WebHistoryItem
import com.tx.webkit.WebSettings
import com.tx.webkit.WebView
import com.tx.webkit.extension.WebSettingsExtension
import com.tx.webkit.extension.WebViewStaticsExtension

/**
 * Tab node backed by a CustomWebView that is created only on first use; before that, the title and
 * uri come from the base Node values seeded from storeData, and afterwards they are read live from
 * the view.
 */
class WebNode(
    private val context: Context,
    override var storeData: Bundle? = null
) : Node() {
    /**
     * Stays null until getWebView runs; the nodeTitle and nodeUri getters and isRestorePending use
     * that null to tell whether the view exists yet.
     */
    private var mWebView: CustomWebView? = null
    private var mWebChromeClient: TabWebChromeClient? = null
    private var mWebViewClient: TabWebViewClient? = null
    private var mWebViewExtensionClient: TabWebViewExtensionClient? = null
    /**
     * Snapshot taken by the previous isWebHistoryChanged call, compared against on the next call.
     */
    private var mBackForwardList: WebBackForwardList? = null

    /**
     * The title and url entries are copied into the node and then removed from the bundle, so the
     * later restoreState call in getWebView receives only the remaining entries.
     */
    init {
        storeData?.getString("node_store_title_key")?.let { title ->
            nodeTitle = title
            storeData?.remove("node_store_title_key")
        }
        storeData?.getString("node_store_url_key")?.let { url ->
            nodeUri = url
            storeData?.remove("node_store_url_key")
        }
    }

    override fun getViewDelegate(): NodeViewDelegate =
        getWebView()

    override val type: Type
        get() = Type.Web

    /**
     * Destroys the view first, then the chrome and view clients; on a node whose view or clients
     * were never created, the matching steps are skipped.
     */
    override fun onDestroy() {
        mWebView?.run { viewDestroy() }
        mWebChromeClient?.run { destroy() }
        mWebViewClient?.run { destroy() }
    }

    /**
     * Once the view exists, the setter's value is no longer returned, because the getter reads the
     * view's title and maps null to "".
     */
    override var nodeTitle: String
        get() {
            if (null == mWebView) {
                return super.nodeTitle
            }
            return (getWebView().title) ?: ""
        }
        set(value) {
            super.nodeTitle = value
        }

    /**
     * Same rule as nodeTitle: after the view is created, the view's url wins and null becomes "".
     */
    override var nodeUri: String
        get() {
            if (null == mWebView) {
                return super.nodeUri
            }
            return (getWebView().url) ?: ""
        }
        set(value) {
            super.nodeUri = value
        }

    /**
     * The first call creates the view, stores it and restores it from storeData. storeData itself
     * is kept, and isRestorePending turns false only because mWebView is now set.
     */
    fun getWebView(): CustomWebView {
        return mWebView ?: createWebView(context).also { webView ->
            mWebView = webView
            storeData?.let { webView.restoreState(it) }
        }
    }

    fun reload() {
        val wbl = getWebView().copyBackForwardList()
        // With no history entry and no current url, load the node's own url instead of reloading.
        if (wbl.size == 0
            && (getWebView().url).isNullOrEmpty()) {
            getWebView().stopLoading()
            getWebView().loadUrl(super.nodeUri)
        } else {
            getWebView().reload()
        }
    }

    /**
     * True only while saved state exists but the view has not been created, meaning restoreState
     * has not run yet.
     */
    fun isRestorePending(): Boolean {
        return (null == mWebView && null != storeData)
    }

    /**
     * Set by onPageStarted, read by doUpdateVisitedHistory, and cleared by onPageFinished only for
     * the same url.
     */
    private var mWvTraceStart: WvTrace? = null
    /**
     * Makes initWebNode run only once, so clients are not created and attached twice.
     */
    private var tabInitialized = false

    private data class WvTrace(
        val url: String,
        val historySize: Int,
        val type: Type
    ) {
        sealed class Type {
            object Start: Type()
        }
    }

    /**
     * Every call replaces the stored snapshot, so each change is reported once. The first call
     * always returns true.
     */
    internal fun isWebHistoryChanged(): Boolean {
        val newList = getWebView().copyBackForwardList()
        val oldList = mBackForwardList
        mBackForwardList = newList
        if (null == oldList) {
            return true
        }
        if (newList.size != oldList.size) {
            return true
        }
        val lastIndex = newList.size - 1
        // The entries are compared only after a forward move onto the last entry. Example: old
        // size 3 and index 1, new size 3 and index 2, so the items at index 2 are compared. A move
        // back or no move returns false, even if the entries differ.
        if (newList.currentIndex > oldList.currentIndex && newList.currentIndex == lastIndex) {
            val newItem = newList.getItemAtIndex(lastIndex)
            val oldItem = oldList.getItemAtIndex(lastIndex)
            if (!isSameWebHistoryItem(newItem, oldItem)) {
                return true
            }
        }
        return false
    }

    internal fun onPageStarted(url: String) {
        mWvTraceStart = WvTrace(
            url = url,
            historySize = getWebView().copyBackForwardList().size,
            type = WvTrace.Type.Start
        )
    }

    /**
     * Example: the page started with history size 2, now the size is 4 and the url matches, so 4 -
     * 2 = 2 > 1 and the history is cleared. A growth of one entry, or a different url, leaves it
     * untouched.
     */
    internal fun doUpdateVisitedHistory(url: String) {
        mWvTraceStart?.run {
            val history = getWebView().copyBackForwardList()
            // If the history grew by more than one entry since the page started
            // and the same url is loaded, clear the history.
            if (history.size - historySize > 1
                && url == this.url
            ) {
                getWebView().clearHistory()
            }
        }
    }

    /**
     * If the finished url differs from the started one, the trace stays set and keeps steering
     * doUpdateVisitedHistory until the next onPageStarted replaces it.
     */
    internal  fun onPageFinished(url: String) {
        if (null != mWvTraceStart && mWvTraceStart!!.url == url)
            mWvTraceStart = null
    }

    /**
     * Two entries count as the same only when url, originalUrl and title all match.
     */
    private fun isSameWebHistoryItem(newItem: WebHistoryItem, oldItem: WebHistoryItem): Boolean {
        return (newItem.url == oldItem.url
            && newItem.originalUrl == oldItem.originalUrl
            && newItem.title == oldItem.title)
    }

    /**
     * Builds the three clients and attaches them, and the tab as download listener, to the view,
     * creating the view if needed. Before this runs, clearDescription does nothing and
     * getWebViewExtensionClient returns null.
     */
    fun initWebNode(tab: WebViewTab) {
        if (tabInitialized) return
        tabInitialized = true

        val webChromeClient = TabWebChromeClient(context, tab, this)
        mWebChromeClient = webChromeClient

        val webViewClient = TabWebViewClient(context, tab, this)
        mWebViewClient = webViewClient

        val webViewExtensionClient = TabWebViewExtensionClient(tab, this)
        mWebViewExtensionClient = webViewExtensionClient

        val webView = getWebView()
        webView.webViewClient = webViewClient
        webView.webChromeClient = webChromeClient
        webView.webViewExtension?.webViewClient = webViewExtensionClient
        webView.setDownloadListener(tab)
    }

    fun clearDescription() {
        mWebViewExtensionClient?.description = null
    }

    fun getWebViewExtensionClient(): TabWebViewExtensionClient? {
        return mWebViewExtensionClient
    }

    companion object {
        /**
         * Builds and configures a view without any node state; getWebView pairs it with restored
         * state.
         */
        fun createWebView(context: Context): CustomWebView {
            return CustomWebView(context).also { webView ->
                webView.webViewExtension?.setNativePageScheme(BrowserUtil.NATIVE_PAGE_SCHEME)
                webView.isScrollbarFadingEnabled = true
                webView.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
                webView.setMapTrackballToArrowKeys(false) // use trackball directly
                // This setting is static, so it applies to every web view in the process and
                // follows the app's debuggable flag.
                WebView.setWebContentsDebuggingEnabled(
                    (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
                )
                initWebSetting(webView.settings, context)
            }
        }

        @SuppressLint("SetJavaScriptEnabled")
        private fun initWebSetting(s: WebSettings, context: Context) {
            // Enable the built-in zoom feature for WebView.
            s.builtInZoomControls = true
            // Do not display the on-screen zoom control buttons.
            s.displayZoomControls = false
            s.setDefaultFontSize(16)
            s.setDefaultFixedFontSize(13)
            s.setSupportMultipleWindows(true)
            s.allowContentAccess = false
            s.setNeedInitialFocus(false)
            // APP caches.
            s.setAppCacheEnabled(true)
            // Storage API
            s.databaseEnabled = true
            s.domStorageEnabled = true
            // APP caches
            val appCacheDir = context.getDir("appcache", Context.MODE_PRIVATE).path
            // The cache path is set only when the directory path is non-empty.
            if (!TextUtils.isEmpty(appCacheDir)) {
                s.setAppCachePath(appCacheDir)
            }
            // Database cache
            val databaseDir = context.getDir("databases", Context.MODE_PRIVATE).path
            // Each storage kind gets its own private app directory from getDir, which creates the
            // directory if it is missing.
            s.setDatabasePath(databaseDir)

            val geolocationDir = context.getDir("geolocation", Context.MODE_PRIVATE).path
            s.setGeolocationDatabasePath(geolocationDir)
            s.setAllowUniversalAccessFromFileURLs(false)
            s.setAllowFileAccessFromFileURLs(false)

            val ext = WebSettingsExtension.get(s)
            ext.setPageCacheEnabled(false)
            ext.setSavePasswordEnabled(true)
            ext.setSwipeRefreshEnabled(true)
            // Colors for the pull-to-refresh indicator enabled just above, taken from two resource
            // packages.
            ext.setSwipeRefreshColors(
                context.resources.getColor(R.color.white),
                context.resources.getColor(browser.privatebrowser.webbrowser.videodownloader.R.color.new_green)
            )
            ext.setFastScrollbarEnabled(true)
            s.javaScriptEnabled = true
            s.setGeolocationEnabled(true)
            s.lightTouchEnabled = false
            // Set default encoding for webview.
            s.defaultTextEncodingName = "GBK"
            s.setRenderPriority(WebSettings.RenderPriority.HIGH)
            s.javaScriptCanOpenWindowsAutomatically = true
            s.loadWithOverviewMode = true
            s.setSavePassword(false)
            s.useWideViewPort = true

            // Text zoom follows the user's font-size preference at creation time; views that
            // already exist are not updated here.
            s.textZoom = MainPreference.getWebFontSize()
            // Compatibility mode lets an https page load some insecure subresources, as the
            // platform defines that mode.
            s.mixedContentMode = android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            s.mediaPlaybackRequiresUserGesture = false
            ext.setReadModeEnabled(false)
            ext.setWebAppEnabled(true)
            ext.setUseSystemMediaPlayer(true)
            ext.setAdaptiveVideoEnabled(true)

            WebViewStaticsExtension.setEphemeralCookie(false)
        }
    }
}
