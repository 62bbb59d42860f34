/*
 * Hosts the browser's main screen: a root FrameLayout holding the bottom bar plus one main page at
 * a time, which is the lazily built home pager, the shared browser view or a native node's view.
 * TabController drives it through the web view client and tab observer registered in init. Page
 * starts close the search overlay, and tab or node switches call switchMainPage to swap the main
 * page. The search pager is a cover view on the activity, and whether it is attached decides if
 * the browser view gets paused or resumed. Lifecycle events pause, resume and unregister from
 * TabController, while the EventBus registration made in init is undone only by destroy.
 */
package com.syrenor.spn.home

import android.graphics.Bitmap
import android.graphics.Rect
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import browser.privatebrowser.webbrowser.videodownloader.R
import co.mellevel.lib.strongswan.StatUtils
import com.syrenor.base.util.InputMethodManagerUtil
import com.syrenor.spn.BrowserUtil
import com.syrenor.spn.MainActivity
import com.syrenor.spn.TxActivity
import com.syrenor.spn.home.helper.GuideAllSitesHelper
import com.syrenor.spn.locationbar.UrlBarLayout
import com.syrenor.spn.tab.NativeNode
import com.syrenor.spn.tab.NativeViewRestore
import com.syrenor.spn.tab.NodeViewDelegate
import com.syrenor.spn.tab.TabController
import com.syrenor.spn.tab.WebNode
import com.syrenor.spn.tab.WebViewTab
import com.syrenor.spn.ui.SlidingFrameLayout
import com.common.unit.FlurryUtil
import com.common.unit.util.EventbusUtils
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.lifecycle.LifecycleRegistry
import com.download.ytb.home.bean.EventbusEvents
import com.tx.webkit.WebView
import com.tx.webkit.WebViewClient
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import us.zaltemex.common.app.BaseApp
import us.zaltemex.common.utils.MMKVUtils
import java.util.HashMap

/**
 * Also serves as TabController's native view restore factory, so restored native tabs get their
 * views from createNativeView.
 */
class HomeRoot(val activity : TxActivity) : NativeViewRestore {

    var homePager : HomePagerNew? = null
        private set
    var browserView : BrowserView? = null
        private set
    /**
     * Delegate whose view sits at index 0 of rootView; compared by identity with homePager and
     * browserView to pick back handling and to skip redundant switches.
     */
    private var mainView :NodeViewDelegate? = null
    /**
     * Removed from rootView and cleared whenever the main page changes.
     */
    private var bottomMainView :NodeViewDelegate? = null
    /**
     * Null until the first switch; getMainViewType reads null as Home.
     */
    private var curMainViewType : MainViewType? = null
    val bottomBarManager : BottomBarManager
    private var mSearchPager : SearchPager? = null

    private val mWebViewClient = object : WebViewClient(){
        override fun onPageStarted(view: WebView?, s: String?, bitmap: Bitmap?) {
            val url = s ?: ""
            // Any page start whose URL is not the default home URL closes the search overlay; a
            // null URL is checked as an empty string.
            if(!BrowserUtil.isDefaultHomeUrl(url)) {
                hideSearchPager();
            }
        }

        override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
        }

        override fun onPageFinished(view: WebView?, s: String?) {
        }
    }
    private val mTabObserver = HomeRootTabObserver(this)

    /**
     * Root container: the main page goes at index 0 and the bottom bar above it.
     */
    val rootView = object : FrameLayout(activity) {
        private val mRect = Rect()
        override fun onInterceptTouchEvent(ev: MotionEvent?): Boolean {
            // A touch outside the grid while it is being edited ends edit mode
            val gridSiteView = homePager?.gridSiteView
            // Grid edit mode is only checked while the home pager is the main page, and only on
            // ACTION_DOWN.
            if (gridSiteView != null && mainView == homePager){
                if(gridSiteView.isEditModel && ev?.actionMasked == MotionEvent.ACTION_DOWN) {
                    gridSiteView.getGlobalVisibleRect(mRect)
                    if (!mRect.contains(ev.x.toInt(), ev.rawY.toInt())) {
                        gridSiteView.exitEditMode()
                    }
                }
            }
            // The touch is never consumed here, so children still receive it after edit mode ends.
            return super.onInterceptTouchEvent(ev)
        }

    }

    init {

        // Hooks and the restore factory are set before restoreTabs, so they are in place if
        // restoring needs them.
        TabController.addCurWebViewClient(mWebViewClient)
        TabController.addTabObserver(mTabObserver)
        TabController.setNativeViewRestoreFactory(activity, this)

        // The cast requires the activity to be a MainActivity; any other TxActivity throws
        // ClassCastException here.
        bottomBarManager = BottomBarManager(activity as MainActivity)
        rootView.addView(bottomBarManager.view)

        // If no current tab survives restoring, a home tab is loaded; otherwise the restored tab's
        // current node is shown directly.
        TabController.restoreTabs()
        val curTab = TabController.getCurrentTab(false)
        if (curTab == null){
            TabController.loadHome()
        } else {
            switchMainPage(curTab)
        }
        addObserver()

        val versionName = StatUtils.getVersionName(BaseApp.getContext())
        // Per-version counter that stops growing past 4: a stored 3 becomes 4, while a stored 4
        // fails the check and is left as is.
        val rateUsToBrowser = MMKVUtils.getInt("${versionName}rate_us_to_browser", 0)
        if(rateUsToBrowser <= 3) {
            MMKVUtils.putInt("${versionName}rate_us_to_browser", rateUsToBrowser + 1)
        }

        EventbusUtils.register(this)
    }

    fun destroy(){
        EventbusUtils.unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventbusEvents.AllSitesGuideShowEvent) {
        val rootView = rootView ?: return
        // The guide is built on rootView with a no-op click listener, then the guide_all_sites
        // flag is stored as true.
        GuideAllSitesHelper(activity, rootView, View.OnClickListener {

        })
        MMKVUtils.putBoolean("guide_all_sites", true)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: EventbusEvents.WebsiteAddFullEvent) {
        rootView ?: return
    }

    private fun addObserver() {
        LifecycleRegistry.register(Lifecycle().with(activity).apply {
            eventChanged = { event ->
                if (event == Lifecycle.ActivityEvent.Paused) {
                    callMainViewPause()
                } else if (event == Lifecycle.ActivityEvent.Resumed) {
                    callMainViewResume()
                } else if (event == Lifecycle.ActivityEvent.Destroyed) {
                    // On destroy the bottom bar is torn down and this root's client and observer
                    // leave TabController; the EventBus subscription is released only by
                    // destroy().
                    bottomBarManager.onDestroy()
                    onDestroy()
                } else if(event == Lifecycle.ActivityEvent.Stopped) {
                    bottomBarManager.onStop()
                }
            }
        })
    }

    override fun createNativeView(data: Bundle): NodeViewDelegate {
        // A missing or unknown stored type id falls back to Home, the only case handled, so every
        // restored native view is the shared home pager.
        val viewType = NativeNode.ViewType.idToType(data.getInt("store_native_view_type"))
        return when(viewType ?: NativeNode.ViewType.Home){
            is NativeNode.ViewType.Home -> {
                getAndInitHomePager()
            }
        }
    }
    private fun getAndInitHomePager(): HomePagerNew {
        if (homePager == null) {
            val hp = HomePagerNew(activity)
            val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            // A bottom margin of the menu bar height keeps the pager's content above the bottom
            // bar.
            lp.bottomMargin = activity.resources.getDimensionPixelSize(R.dimen.bottom_menu_bar_height)
            hp.rootView.layoutParams = lp
            // Logs whether search suggestions are enabled, as sq_switch visible or invisible,
            // before opening search; a logging exception is swallowed so search still opens.
            hp.homeUrlBar.searchBarClickCall = {
                try {
                    val map: MutableMap<String, String> = HashMap()
                    if (MMKVUtils.getBoolean("mmkv_key_need_show_ses_content", true)) {
                        map["sq_switch"] = "visible"
                    } else {
                        map["sq_switch"] = "invisible"
                    }
                    FlurryUtil.logEvent("browser_search_click", map)
                } catch (e: java.lang.Exception) {
                }
                showSearchPager("", UrlBarLayout.Type.Home)
            }
            homePager = hp
        }
        return homePager!!
    }
    fun getAndInitBrowserView() : BrowserView {
        if (browserView == null) {
            browserView = BrowserView(activity)
            val lp = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            browserView?.layoutParams = lp
            // Moves the bottom bar by a fraction of its own height: a value of 0.5 with a 120 px
            // bar gives translationY -60.
            browserView?.setBottomBarTransY {
                bottomBarManager.view.translationY = -it * bottomBarManager.view.height.toFloat()
            }
        }
        return browserView!!
    }
    internal fun switchMainPage(tab : WebViewTab) : Boolean{
        // Shows the view for the tab's current node, pausing the old main page, detaching it and
        // clearing its scroll callback, then resuming the new one.
        when(val curNode = tab.curNode){
            is WebNode -> {
                val bv = getAndInitBrowserView()
                if(mainView != bv) {
                    callMainViewPause()
                    if(bottomMainView != null) {
                        rootView.removeView(bottomMainView?.getView())
                        bottomMainView = null
                    }
                    rootView.removeView(mainView?.getView())
                    if (mainView?.getView() is SlidingFrameLayout) {
                        (mainView?.getView() as? SlidingFrameLayout)?.scrollChanged = null
                    }

                    // Index 0 keeps the browser view beneath the bottom bar added in init.
                    rootView.addView(bv,0)
                    curMainViewType = MainViewType.Browser
                    mainView = bv
                    callMainViewResume()
                    bottomBarManager.view.visibility = View.VISIBLE
                    return true
                }
            }
            is NativeNode -> {
                val viewDelegate = curNode.getViewDelegate()
                // The main view is replaced only when the node's delegate is not already showing.
                if(mainView != viewDelegate) {
                    callMainViewPause()
                    if (bottomMainView != null) {
                        rootView.removeView(bottomMainView?.getView())
                        bottomMainView = null
                    }
                    rootView.removeView(mainView?.getView())
                    if (mainView?.getView() is SlidingFrameLayout) {
                        (mainView?.getView() as? SlidingFrameLayout)?.scrollChanged = null
                    }

                    // The delegate's view may still be attached elsewhere; detaching it first
                    // avoids addView rejecting a view that already has a parent.
                    val parent = viewDelegate.getView().parent
                    if (parent != null) {
                        (parent as ViewGroup).removeView(viewDelegate.getView())
                    }
                    rootView.addView(viewDelegate.getView(), 0)
                    // Only the Home view type counts as MainViewType.Home; any other native view
                    // is reported as Native.
                    curMainViewType = if(curNode.viewType == NativeNode.ViewType.Home){
                        MainViewType.Home
                    } else {
                        MainViewType.Native
                    }
                    mainView = viewDelegate
                    callMainViewResume()
                    bottomBarManager.view.visibility = View.VISIBLE
                    return true
                }
            }
        }
        // False means the requested page was already the main view and nothing changed.
        return false
    }

    private fun callMainViewPause(){
        // While the overlay is attached these calls do nothing; showSearchPager pauses before
        // attaching it and hideSearchPager resumes after removing it, so the browser view stays
        // paused while search is open.
        if(!isSearchPagerShowing()){
            (mainView as? BrowserView)?.viewPause()
        }
    }
    private fun callMainViewResume(){
        if(!isSearchPagerShowing()){
            (mainView as? BrowserView)?.viewResume()
        }
    }

    fun getMainDelegate() : NodeViewDelegate {
        // Before any page is shown this falls back to homePager, and throws if the home pager was
        // never built.
        return mainView ?: homePager!!
    }

    fun getMainViewType() : MainViewType {
        return curMainViewType ?: MainViewType.Home
    }

    /**
     * Back is resolved in order: close the search overlay, let the main page go back, close a
     * history-less tab, then defer to TabController.
     */
    fun goBack() : Boolean {
        if (isSearchPagerShowing()){
            hideSearchPager()
            return true
        } else {
            if(mainView != null){
                if(mainView == homePager){
                    val back = homePager?.viewBack() ?: false
                    if(back){
                        return true
                    }
                } else if(mainView == browserView){
                    if(browserView?.viewBack() == true) {
                        val curWebView = TabController.curNodeWebView
                        if (curWebView?.url?.contains("android_asset/error_vpn_page.dat") == true) {
                            //如果当前页面是error的错误页面，reload index.html不能手动添加history，需要跳两级
                            browserView?.viewBack()
                            val back = browserView?.viewBack() ?: false
                            if (back) {
                                return true
                            }
                        } else {
                            return true
                        }
                    }
                    val curTab = TabController.getCurrentTab()
                    // When the browser view cannot go back and the current tab has no history
                    // either, the tab is closed instead.
                    if(curTab != null && !curTab.canGoBack()){
                        TabController.closeTab(curTab)
                        return true
                    }
                } else {
                    val back = mainView?.viewBack() ?: false
                    if(back){
                        return true
                    }
                }
            }
            // Reached when the main page did not handle back, or when no main page exists yet.
            val back = TabController.goBack()
            return back
        }
    }

    fun showSearchPager(urlBarText : String, from : UrlBarLayout.Type) {
        if(isSearchPagerShowing()){
            return
        }
        if(mSearchPager == null){
            mSearchPager = SearchPager(activity)
            mSearchPager!!.setHomeRoot(this)
        }
        // While the home URL bar is still animating the request is dropped; the search pager
        // already created here is reused by the next call.
        if (homePager?.homeUrlBar?.root?.getInAnim() == true){
            return
        }
        callMainViewPause()
        activity.addCoverView(mSearchPager!!)
        mSearchPager!!.setSearchText(urlBarText)
        // Opening from the home bar animates out of the home pager's URL bar; from elsewhere it
        // animates from the overlay's own bar.
        val target = if(from == UrlBarLayout.Type.Home || from == UrlBarLayout.Type.HomeSub){
            getAndInitHomePager().homeUrlBar.root
        } else {
            mSearchPager!!.urlBarLayout
        }
        // Overlay content fades in with the animation's progress and the keyboard opens on the URL
        // field once it ends.
        mSearchPager!!.urlBarLayout.startAnimFrom(target){alpha, isEnd ->
            if(isEnd){
                mSearchPager!!.statusBarView.alpha = 1f
                mSearchPager!!.contentLayout.alpha = 1f
                InputMethodManagerUtil.showKeyboard(mSearchPager!!.urlBarLayout.inUrlEt)
            } else {
                mSearchPager!!.statusBarView.alpha = alpha
                mSearchPager!!.contentLayout.alpha = alpha
            }
        }
    }
    fun hideSearchPager(){
        if(!isSearchPagerShowing()){
            return
        }
        if (mSearchPager == null){
            return
        }
        // Closing animates back into the home URL bar only when home is the main page.
        val target = if(getMainViewType() == MainViewType.Home){
            getAndInitHomePager().homeUrlBar.root
        } else {
            mSearchPager!!.urlBarLayout
        }
        val back = mSearchPager!!.urlBarLayout.startAnimTo(target){alpha, isEnd ->
            if(isEnd){
                activity.removeCoverView(mSearchPager!!)
                callMainViewResume()
                mSearchPager!!.statusBarView.alpha = 1f
                mSearchPager!!.contentLayout.alpha = 1f
            } else {
                // Content fades out as the progress rises: an alpha of 0.25 gives 0.75 opacity;
                // alphas are reset to 1 after removal for the next opening.
                mSearchPager!!.statusBarView.alpha = 1 - alpha
                mSearchPager!!.contentLayout.alpha = 1 - alpha
            }
        }
        // The keyboard is hidden only when startAnimTo reports that the closing animation started.
        if(back) {
            InputMethodManagerUtil.hideKeyboard(mSearchPager!!)
        }
    }

    fun isSearchPagerShowing() : Boolean {
        // The overlay counts as showing exactly while it has a parent, that is between
        // addCoverView and removeCoverView.
        return mSearchPager?.parent != null
    }
    private fun onDestroy() {
        TabController.removeCurWebViewClient(mWebViewClient)
        TabController.removeTabObserver(mTabObserver)
    }

    /**
     * Kind of page currently shown; Home drives where the search overlay animates to and from.
     */
    sealed class MainViewType{
        object Home : MainViewType()
        object Browser : MainViewType()
        object Native : MainViewType()
    }

    fun hideAnimation(){
        browserView?.hideFingerAnimation()
    }

    fun resumeErrorReload () {
        this.browserView?.resumeErrorReload()
    }

    fun refreshErrorReload () {
        this.browserView?.refreshErrorReload()
    }
}
