/*
 * Lays out the address bar over a page container and keeps that container holding the current
 * tab's web view. Page and progress callbacks registered with TabController update the bar. Tab
 * events re-run bindCurrentWebView, which moves the web view in, wires its long-press and touch
 * listeners and attaches the bottom-bar listener. Pause, resume and back go to the bound web view.
 */
package com.syrenor.spn.home

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.syrenor.spn.MainActivity
import com.syrenor.spn.TxActivity
import com.syrenor.spn.locationbar.UrlBarLayout
import com.syrenor.spn.tab.Node
import com.syrenor.spn.tab.NodeViewDelegate
import com.syrenor.spn.tab.SelectionMenu
import com.syrenor.spn.tab.TabController
import com.syrenor.spn.tab.TabObserver
import com.syrenor.spn.tab.TabWebViewExtensionClient
import com.syrenor.spn.tab.WebMenu
import com.syrenor.spn.tab.WebNode
import com.syrenor.spn.tab.WebViewTab
import com.syrenor.spn.ui.DialogUtil
import com.tx.webkit.GeolocationPermissions
import com.tx.webkit.WebChromeClient
import com.tx.webkit.WebView
import com.tx.webkit.WebViewClient
import com.tx.webkit.extension.WebViewExtension

/**
 * Shows the web page of the current tab under its address bar. The bar shows the address and the
 * load progress, and a tap on it opens the search page with the address. A long press on a link opens
 * the link menu (WebMenu); text selection opens the selection menu (SelectionMenu, one for the screen).
 */
@SuppressLint("ViewConstructor")
class BrowserView(private val activity: TxActivity) : LinearLayout(activity), NodeViewDelegate {

    private val mUrlBar = UrlBarLayout(activity, null)
    private val mWebContainer = FrameLayout(activity)
    private var mWebView: WebView? = null
    private var mBottomBarTransY: ((Float) -> Unit)? = null
    /**
     * Raw screen position of the last finger-down on the web view, used to place the link menu.
     */
    private var mTouchX = 0
    private var mTouchY = 0

    private val mWebViewClient = object : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            showUrl(url)
        }

        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
            showUrl(url)
        }
    }

    private val mWebChromeClient = object : WebChromeClient() {
        override fun onProgressChanged(view: WebView?, newProgress: Int) {
            mUrlBar.outRightIconPb.progress = newProgress
            // The progress area shows only strictly between 0 and 100: 42 shows it, while 0 and
            // 100 hide it.
            mUrlBar.outRightIconLayout.visibility = if (newProgress in 1..99) View.VISIBLE else View.GONE
        }

        override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
            // With a missing origin or callback, the prompt is ignored and no answer is given.
            if (origin != null && callback != null) DialogUtil.createGeolocationPermissionsDialog(activity, origin, callback).show()
        }
    }

    private val mTabObserver = object : TabObserver() {
        override fun tabSwitched(tab: WebViewTab) {
            bindCurrentWebView()
        }

        override fun tabSwitchNode(tab: WebViewTab, curNode: Node, fromUser: Boolean) {
            // Node changes in tabs that aren't current leave the shown page alone.
            if (TabController.isCurrentTab(tab)) bindCurrentWebView()
        }
    }

    private val mControlsChangedListener = object : TabWebViewExtensionClient.BrowserControlsChangedListener {
        override fun onTopControlsChanged(view: WebView?, topControlsOffset: Float, bottomControlsOffset: Float) {
        }

        override fun onBottomBarChanged(view: WebView?, topControlsOffset: Float, bottomControlsOffset: Float) {
            // The offset becomes a share of the bar height, e.g. 60 over 120 gives 0.5. A zero or
            // unknown height skips the call, so no Infinity or NaN is passed on.
            val barHeight = view?.webViewExtension?.bottomBarHeight ?: 0
            if (barHeight > 0) mBottomBarTransY?.invoke(bottomControlsOffset / barHeight)
        }
    }

    private val mLongClick = OnLongClickListener { view ->
        val webView = view as? WebView ?: return@OnLongClickListener false
        val hit = webView.hitTestResult ?: return@OnLongClickListener false
        val tab = TabController.getCurrentTab(false) ?: return@OnLongClickListener false
        // Only a link or an image link is handled; other hits return false, so the web view's
        // default long press still runs. Both address fields of the result get hit.extra.
        if (hit.type != android.webkit.WebView.HitTestResult.SRC_ANCHOR_TYPE
            && hit.type != android.webkit.WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            return@OnLongClickListener false
        }
        WebMenu.showMenu(activity, tab, mTouchX, mTouchY,
            WebViewExtension.HitTestResultExt(hit.type, hit.extra, hit.extra))
        true
    }

    @SuppressLint("ClickableViewAccessibility")
    private val mTouchRecorder = OnTouchListener { _, event ->
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            mTouchX = event.rawX.toInt()
            mTouchY = event.rawY.toInt()
        }
        false
    }

    init {
        orientation = VERTICAL
        mUrlBar.curShowType = UrlBarLayout.Type.Web
        addView(mUrlBar)
        // Height 0 with weight 1 makes the page area take all the height left under the bar.
        addView(mWebContainer, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        mUrlBar.inLayout.setOnClickListener {
            (activity as? MainActivity)?.homeRoot?.showSearchPager(TabController.curTabUrl, UrlBarLayout.Type.Web)
        }
        TabController.addCurWebViewClient(mWebViewClient)
        TabController.addCurWebChromeClient(mWebChromeClient)
        TabController.addTabObserver(mTabObserver)
        SelectionMenu(activity)
        // Binds once at construction, so a page already open shows without waiting for a tab
        // event.
        bindCurrentWebView()
    }

    /** Puts the web view of the current tab's page in the page area, if that page is a web page. */
    private fun bindCurrentWebView() {
        val tab = TabController.getCurrentTab(false) ?: return
        val node = tab.curNode as? WebNode ?: return
        val webView = node.getWebView()
        // The swap runs only for a different web view; the old one loses this view's listeners, so
        // its presses no longer open menus here.
        if (webView != mWebView) {
            mWebView?.let {
                it.setOnLongClickListener(null)
                it.setOnTouchListener(null)
                mWebContainer.removeView(it)
            }
            (webView.parent as? ViewGroup)?.removeView(webView)
            mWebContainer.addView(webView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            webView.setOnLongClickListener(mLongClick)
            webView.setOnTouchListener(mTouchRecorder)
            mWebView = webView
        }
        // Set on every bind, even for the same web view, so the current node reports bottom-bar
        // changes here.
        node.getWebViewExtensionClient()?.mBrowserControlsChangedListener = mControlsChangedListener
        showUrl(tab.curUrl)
    }

    private fun showUrl(url: String?) {
        mUrlBar.inUrlEt.setText(url ?: "")
    }

    fun setBottomBarTransY(call: (Float) -> Unit) {
        mBottomBarTransY = call
    }

    override fun getView(): View = this

    override fun viewBack(): Boolean {
        val webView = mWebView ?: return false
        // Returns false when there is no page to go back to, leaving the back press to the caller.
        if (webView.canGoBack()) {
            webView.goBack()
            return true
        }
        return false
    }

    override fun viewPause() {
        mWebView?.onPause()
    }

    override fun viewResume() {
        // Rebinds first, so the web view resumed is the current tab's and not one from before the
        // pause.
        bindCurrentWebView()
        mWebView?.onResume()
    }

    /** This view (address bar and page) drawn into a bitmap of the given size, scaled by scale. */
    fun getBrowserWithUrlBarBitmap(width: Int, height: Int, scale: Float): Bitmap? {
        // Non-positive sizes return null, since createBitmap can't make an empty bitmap.
        if (width <= 0 || height <= 0) return null
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // Scaling before draw shrinks the view into the bitmap, e.g. scale 0.5 fits a 1080 by 1920
        // view into 540 by 960.
        canvas.scale(scale, scale)
        draw(canvas)
        return bitmap
    }

    /** The page swipe hint shows no animation in this view; nothing to stop. */
    fun hideFingerAnimation() {
    }

    /** Loads the page again when it ended on the error page. */
    fun resumeErrorReload() {
        val webView = mWebView ?: return
        // Reloads only when the address contains the error page's asset path; refreshErrorReload
        // below reloads whatever page is shown.
        if (webView.url?.contains("android_asset/error_vpn_page.dat") == true) webView.reload()
    }

    fun refreshErrorReload() {
        mWebView?.reload()
    }
}
