/*
 * Builds the browser's bottom menu bar and lays a looping Lottie download animation over its
 * center. The lazily built `view` property stacks a shadow and the BottomMenuBar inside a
 * RelativeLayout and adds the hidden animation view on top. On that first build it starts watching
 * both ordinary download items and torrent list items, showing the animation while any item is
 * Running and hiding it otherwise. Menu clicks come back through actionPerformed, which dispatches
 * to tab navigation, the popup menu, the tab switcher, the files screen or search. onStop and
 * onDestroy close the popup, dispose the subscriptions and remove the download observer.
 */
package com.syrenor.spn.home

import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import browser.privatebrowser.webbrowser.videodownloader.R
import com.airbnb.lottie.LottieAnimationView
import com.syrenor.dao.gen.DownloadItemData
import com.syrenor.spn.BrowserUtil
import com.syrenor.spn.DottingUtil
import com.syrenor.spn.MainActivity
import com.syrenor.spn.download.DownloadFileFacade
import com.syrenor.spn.locationbar.UrlBarLayout
import com.syrenor.spn.tab.TabController
import com.common.unit.FlurryUtil
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import org.pridevex.libretorrent.ui.main.MainViewModel
import org.pridevex.libretorrent.ui.main.TorrentListItem

/**
 * Implements MenuActionHelper so the BottomMenuBar it creates can report clicks back to it through
 * actionPerformed.
 */
class BottomBarManager(private val mActivity: MainActivity) : MenuActionHelper {

    /**
     * Stays null until `view` is first read, and showLottieDownload and hideLottieDownload do
     * nothing while it is null.
     */
    private var animView: LottieAnimationView? = null

    private var root: LinearLayout? = null
    private var rootLayout: RelativeLayout? = null

    //是否在动画过程中触发点击事件
    private var isClickAnim: Boolean = false
    /**
     * Both the download observer and the torrent subscriber write this flag, so the source that
     * reported last decides whether the animation stays visible.
     */
    private var isNotDownload: Boolean = false

    private val mBottomBarHeight: Int
    private var homePopupMenu: HomePopupMenu? = null

    /**
     * When false, handleBottomMenuBarAction returns at once and ignores every id.
     */
    private var mActionClickEnable: Boolean = true
    private var bottomMenuBar: BottomMenuBar? = null

    // 底部下载
    private var mainViewModel: MainViewModel? = null
    private val disposables = CompositeDisposable()
    /**
     * Set only after startEngine has been called, so later torrent emissions stop asking to start
     * the engine.
     */
    private var hasStartEngine: Boolean = false

    val view: View
        get() {
            // The null check makes the layout get built only once, so the observers below are
            // registered once, and later reads return the same instance.
            if (rootLayout == null) {
                rootLayout = RelativeLayout(mActivity)

                val rootParams = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                // Bottom gravity only takes effect when the parent is a FrameLayout, which these
                // params assume.
                rootParams.gravity = Gravity.BOTTOM
                rootLayout?.layoutParams = rootParams


                if (root == null) {
                    root = LinearLayout(mActivity)
                    root?.orientation = LinearLayout.VERTICAL
                    val llparams = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    llparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    root?.layoutParams = llparams

                    val shadowView = ImageView(mActivity)
                    shadowView.setBackgroundResource(R.drawable.abc_menu_shadow)
                    root?.addView(
                        shadowView,
                        LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    )
                    // bottomBar returns the bar created in init, and builds a fresh one only if
                    // the field has been nulled by onDestroy.
                    root?.addView(
                        bottomBar,
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            mActivity.resources.getDimensionPixelSize(R.dimen.bottom_menu_bar_height)
                        )
                    )

                }
                rootLayout!!.addView(root)

                // The animation view is as tall as the bar, centered horizontally and
                // bottom-aligned, so it sits over the middle of the bar. It is added after root,
                // so it draws on top.
                animView = LottieAnimationView(mActivity)
                val leftParam = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    mActivity.resources.getDimensionPixelSize(R.dimen.bottom_menu_bar_height)

                )
                leftParam.addRule(RelativeLayout.CENTER_HORIZONTAL)
                leftParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)

                animView?.loop(true)
                animView?.visibility = View.GONE
                rootLayout?.addView(animView, leftParam)

                // The observer is bound to the activity's lifecycle and is also removed explicitly
                // in onDestroy.
                DownloadFileFacade.instance().downloadItems.observe(mActivity, Observer { downloadItemEntities ->
                    if (isClickAnim) {
                        return@Observer
                    }
                    // For example, statuses [Paused, Running, Done] set the flag true and then
                    // false, show the animation and stop at Running, so nothing hides it. [Paused,
                    // Done] leaves the flag true and hides it, and an empty list is hidden by the
                    // size check.
                    for (item in downloadItemEntities!!) {
                        if (item.status.id != DownloadItemData.Status.Running.id) {//任务是否下载完成
                            isNotDownload = true
                        } else {
                            isNotDownload = false
                            if (!animView?.isAnimating!!) {
                                showLottieDownload()
                            }
                            break
                        }
                    }

                    if (isNotDownload || downloadItemEntities.size == 0) {
                        hideLottieDownload()
                    }
                })

                // 开启底部种子任务下载监听
                mainViewModel = ViewModelProvider(mActivity).get(MainViewModel::class.java)
                subscribeAdapter()
            }
            return rootLayout as RelativeLayout
        }

    init {
        this.mActionClickEnable = true
        bottomMenuBar = BottomMenuBar(mActivity).apply {
            id = com.download.ytb.start.R.id.home_page_bottommenu
            setWebMenuListener(this@BottomBarManager)
        }
        mBottomBarHeight = mActivity.resources
            .getDimensionPixelSize(R.dimen.bottom_menu_bar_height)
    }

    private fun subscribeAdapter() {
        observeTorrents()?.let { disposables.add(it) }
    }

    /**
     * On the io scheduler, each emitted torrent list is filtered with the model's filter, wrapped
     * in TorrentListItem, sorted with the model's sorting and collected into a list. It is then
     * delivered on the main thread because the subscriber changes views.
     */
    private fun observeTorrents() = mainViewModel!!.observeAllTorrentsInfo()
        .subscribeOn(Schedulers.io())
        .flatMapSingle { torrentInfo ->
            Flowable.fromIterable(torrentInfo)
                .filter(mainViewModel!!.filter)
                .map { TorrentListItem(it) }
                .sorted(mainViewModel!!.sorting)
                .toList()
        }
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { torrents ->

            if (!hasStartEngine) {
                // Until the engine has been started, every non-empty torrent list adds a
                // subscription that waits for the engine-start signal.
                if (!torrents.isNullOrEmpty()) {
                    subscribeNeedStartEngine()
                }
            }

            if (isClickAnim) {
                return@subscribe
            }
            // Same scan as the download observer: the first Running torrent shows the animation,
            // and no Running torrent or an empty list hides it.
            for (item in torrents!!) {
                if (item.status.id != DownloadItemData.Status.Running.id) {//任务是否下载完成
                    isNotDownload = true
                } else {
                    isNotDownload = false
                    if (!animView?.isAnimating!!) {
                        showLottieDownload()
                    }
                    break
                }
            }

            if (isNotDownload || torrents.size == 0) {
                hideLottieDownload()
            }
        }

    /**
     * Only `true` values from observeNeedStartEngine get through the filter, and each one calls
     * startEngine and marks the engine as started.
     */
    private fun subscribeNeedStartEngine() {
        disposables.add(mainViewModel!!.observeNeedStartEngine()
            .subscribeOn(Schedulers.io())
            .filter { needStart ->
                needStart!!
            }
            .subscribe {
                mainViewModel!!.startEngine()
                hasStartEngine = true
            })
    }

    private val bottomBar: BottomMenuBar
        get() {
            return bottomMenuBar ?: BottomMenuBar(mActivity).apply {
                id = com.download.ytb.start.R.id.home_page_bottommenu
                setWebMenuListener(this@BottomBarManager)
            }
        }

    override fun actionPerformed(id: Int, vararg arg: Any?) {
        // The mask keeps the high 16 bits, so only ids in the 0x03E8 block pass. For example,
        // 65536001 is 0x03E80001, whose masked value equals 0x03E80000, so it is dispatched.
        if ((id and 0xFFFF.inv()) == 0x03E80000) {
            handleBottomMenuBarAction(id, *arg)
        }
    }

    private fun handleBottomMenuBarAction(id: Int, vararg arg: Any?) {
        if (!mActionClickEnable) return
        val tab = TabController.currentTab
        when (id) {
            // 后退
            65536001 -> {
                tab?.goBack()
                val webView = TabController.curNodeWebView
                // If going back lands on the bundled error page, two more goBack calls step the
                // current tab past it.
                if (webView != null && webView.url?.contains("android_asset/error_vpn_page.dat") == true) {//判断当前是否是无网络或者VPN模块链接
                    TabController.currentTab?.goBack()
                    TabController.currentTab?.goBack()
                }
                DottingUtil.onEvent(
                    mActivity,
                    "sdj_browser",
                    "click",
                    mActivity.javaClass
                        .simpleName,
                    "tab_back"
                )
            }
            // 前进，无法前进时回到首页
            65536002 -> {
                // If forward navigation is not possible, the tab loads its home page instead.
                val flag: Boolean? = tab?.canGoForward()
                // tab is null when no tab is open, and then flag is null and this does not go
                // forward.
                if (flag == true) {
                    tab?.goForward()
                } else {
                    tab?.loadHome()
                }
                DottingUtil.onEvent(
                    mActivity,
                    "sdj_browser",
                    "click",
                    mActivity.javaClass
                        .simpleName,
                    "tab_next"
                )
            }
            // 停止加载
            65536003 -> {
                tab?.stop()
            }
            // 菜单
            65536004 -> {
                // On API levels up to M, JavaScript blurs the page's focused element before the
                // menu opens.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {//弹出菜单之前blur当前获得焦点的输入框
                    val web = TabController.currentTab
                    web?.curNodeWebView?.evaluateJavascript("javascript:document.activeElement.blur()", null)
                }
                // A new popup is built on every press and kept in the field so onStop can dismiss
                // it.
                homePopupMenu = HomePopupMenu(mActivity)
                // A null webPageLang becomes the string "null" here, because toString is called on
                // a nullable value.
                homePopupMenu!!.setWebPageLang(bottomMenuBar?.webPageLang.toString())
                homePopupMenu?.showOnce("create_menu_tag")
                DottingUtil.onEvent(
                    mActivity,
                    "sdj_browser",
                    "click",
                    mActivity.javaClass
                        .simpleName,
                    "tab_my"
                )
            }
            // 多窗口
            65536005 -> {
                mActivity.showTabSwitcherView()
                FlurryUtil.logEvent("browser_multi_page_enter")
            }
            // 我的文件
            65536006 -> {
                BrowserUtil.openMyFileActivity(mActivity)
            }
            // 搜索
            65536008 -> {
                // With no open tab, the page counts as home, which picks the Home type of search
                // bar rather than Web.
                val isHomeUrl = if (tab != null) (BrowserUtil.isDefaultHomeUrl(tab.curUrl)) else true
                mActivity.getHomeRoot()?.let { it.showSearchPager("", if (isHomeUrl) UrlBarLayout.Type.Home else UrlBarLayout.Type.Web) }
                DottingUtil.onEvent(
                    mActivity,
                    "sdj_browser",
                    "click",
                    mActivity.javaClass
                        .simpleName,
                    "tab_search"
                )
            }
            else -> {}
        }
    }

    fun getBottomMenuBar(): BottomMenuBar? {
        return bottomMenuBar
    }

    /**
     * Only the most recently created popup is dismissed, and this does nothing if the menu was
     * never opened.
     */
    fun onStop() {
        if (homePopupMenu != null) {
            homePopupMenu!!.dismissDialog()
        }
    }

    /**
     * Empties and drops the bar, disposes every torrent and engine subscription, and detaches the
     * download observer registered with this activity.
     */
    fun onDestroy() {
        if (bottomMenuBar != null) {
            bottomMenuBar!!.destroyDrawingCache()
            bottomMenuBar!!.removeAllViews()
        }
        bottomMenuBar = null

        // clear disposes the held subscriptions but leaves the composite usable, so later
        // additions are not disposed automatically.
        disposables.clear()
        DownloadFileFacade.instance().downloadItems.removeObservers(mActivity)
    }

    fun showLottieDownload() {
        if (animView == null || animView == null) {
            return
        }
        // The animation is set up 100 ms after the call, loads its images from the "images/" asset
        // folder and keeps looping because loop(true) was set when the view was built.
        animView!!.postDelayed({
            animView?.visibility = View.VISIBLE
            animView?.setImageAssetsFolder("images/")
            animView?.setAnimation("download_home_face_new.json")
            animView?.playAnimation()
        }, 100)
    }

    /**
     * Cancels playback and collapses the view, and does nothing before `view` has been built.
     */
    fun hideLottieDownload() {
        if (animView != null) {
            animView!!.cancelAnimation()
            animView!!.visibility = View.GONE
        }
    }
}
