/*
 * Builds the tab switcher screen as layered children: a status-bar strip, an inflated bottom bar,
 * a background layout that depends on private mode, the TabSwitcherView holding tab cards, a
 * shadow strip and a full-screen burn image. startEnterAnim builds a card with thumbnail, title
 * and selection flag for every TabController tab, while startExitAnim refreshes only the current
 * tab's card before opening or adding it. updateTabBitmap captures thumbnails into the Box JPEG
 * cache, tagged with the scaled range and the tab URL. drawDefBitmap reads them back
 * asynchronously and drops any whose URL no longer matches the tab. TabSwitcherView reports back
 * through ITabAction, and its transition callbacks are passed on to registered TabAnimListener
 * objects.
 */
package com.syrenor.spn.tab

import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.AnimationDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.ColorRes
import androidx.core.content.res.ResourcesCompat

import com.syrenor.base.util.BitmapUtil
import com.syrenor.base.util.DensityUtil
import com.syrenor.base.util.StatusBarUtil
import com.syrenor.spn.BrowserUtil
import com.syrenor.spn.MainActivity
import com.syrenor.spn.activity.SpnSettingActivity
import com.syrenor.spn.history.HistoryManager
import com.syrenor.spn.private_.PrivateModeManager
import com.syrenor.spn.ui.CustomPopupDialog
import com.syrenor.spn.ui.OnPopItemSelectListener
import com.common.unit.FlurryUtil
import com.sysatro.box.BitmapRequest
import com.sysatro.box.Box
import com.sysatro.box.maker
import com.sysatro.call.BitmapCall
import com.sysatro.call.FailedCall
import com.sysatro.call.mainThread
import com.download.ytb.start.R
import com.download.ytb.view.CustomAnimationDrawable

import java.lang.ref.WeakReference

class TabSwitcherRoot(private val mMainActivity: MainActivity, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(mMainActivity, attrs, defStyleAttr), View.OnClickListener, TabSwitcherView.ITabAction {
    companion object {
        /**
         * One cache key is shared by every home-page tab, so a single home screenshot serves all
         * of them; drawDefBitmap also uses this key to allow only one home load at a time.
         */
        val HOME_BITMAP_CACHE_KEY = "home_bitmap_cache"
        /**
         * Screenshots are taken at half size, and viewport rects are scaled by the same factor so
         * a range lines up with bitmap pixels.
         */
        private val BITMAP_SCALE = 0.5f

        /**
         * Item ids registered with CustomPopupDialog and matched again in onPopItemSelected.
         */
        val OPEN_NEW_TAB = 1
        val CLOSE_ALL_TAB = 2
        val TAB_CENTER_SETTING = 3

        /**
         * The tag is the rect's flattened text, a pipe, then the URL; decodeTagBytes reverses it.
         * For example, Rect(0,0,540,960) with url "u" gives the bytes of "0 0 540 960|u".
         */
        fun encodeTagBytes(rect : Rect, url: String): ByteArray {
            val sb = rect.flattenToString() + "|" + url
            return sb.toByteArray()
        }
    }

    private lateinit var mStatusBarView: View
    private lateinit var mTabSwitcherView: TabSwitcherView
    private lateinit var mBottomBar: View
    private lateinit var mBottomShadow: View
    private lateinit var addNewTab: ImageView
    private lateinit var more: ImageView
    private var ivBurnAnim: ImageView? = null
    private var ivChangeMode: ImageView? = null
    private var tvChangeMode: TextView? = null
    private var tvCloseAll: TextView? = null
    private lateinit var llChangeMode: LinearLayout
    /**
     * llBurn is only assigned in private mode and tvCloseAll only outside it, so in onClick the
     * unassigned one stays null and never matches a view.
     */
    private var llBurn: LinearLayout? = null
    private lateinit var tvDone: TextView
    /**
     * Created lazily by getDefBitmap and then reused, because startExitAnim uses identity
     * comparison against it.
     */
    private var defBitmap: Bitmap? = null
    private lateinit var mPaint: Paint
    private lateinit var mViewPort: RectF
    private lateinit var mRectF: RectF
    /**
     * Notified by the transAnim callbacks; each dispatch iterates over a copy, so a listener may
     * remove itself while it is being notified.
     */
    private lateinit var mTabAnimListener: MutableList<TabAnimListener>
    /**
     * Set while a home screenshot is loading from cache, and cleared after a successful matching
     * load or at the start of startEnterAnim.
     */
    internal var homeCacheBitmapLoading = false
    init {
        // The status bar view must exist before initView runs, because initView gives it the id
        // that the content view is anchored BELOW.
        mStatusBarView = View(context)
        init()
    }
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        setBackgroundResource(android.R.color.transparent)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    private fun init() {
        mTabAnimListener = ArrayList()
        mRectF = RectF()
        mViewPort = RectF()
        mPaint = Paint()
        mPaint.isAntiAlias = true
        setLayerType(LAYER_TYPE_HARDWARE, null)
        initView()
    }
    /**
     * Children are added in z-order: status bar, bottom bar, then the background and switcher in a
     * mode-dependent order, then the shadow, with the burn image last so it covers everything.
     */
    private fun initView() {
        val statusHeight = StatusBarUtil.getStatusBarHeight(context)
        var lp = LayoutParams(LayoutParams.MATCH_PARENT, statusHeight)
        lp.addRule(ALIGN_PARENT_TOP)
        mStatusBarView.id = R.id.tab_switch_status_bar_id
        mStatusBarView.layoutParams = lp
        mStatusBarView.setBackgroundColor(resources.getColor(com.syrenor.videoplayer.R.color.white))
        addView(mStatusBarView)

        // Inflating with attachToRoot true returns this root layout, so the findViewById calls
        // below search the whole root.
        val bottomView = LayoutInflater.from(context).inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.tab_switch_bottom_bar, this, true)
        mBottomBar = bottomView.findViewById<View>(R.id.tab_switch_bottom_bar_layout)
        addNewTab = bottomView.findViewById(R.id.tab_switch_add_tab)
        more = bottomView.findViewById(R.id.tab_switch_more)
        tvDone = bottomView.findViewById(R.id.tv_done)
        llChangeMode = bottomView.findViewById(R.id.ll_change_mode)
        ivChangeMode = bottomView.findViewById(R.id.iv_change_mode)
        tvChangeMode = bottomView.findViewById(R.id.tv_change_mode)
        addNewTab.setOnClickListener(this)
        more.setOnClickListener(this)
        tvDone.setOnClickListener(this)
        llChangeMode.setOnClickListener(this)

        // Must run after the change-mode views are looked up, since it styles them.
        initPrivateMode()

        mTabSwitcherView = TabSwitcherView(context)
        mTabSwitcherView.setTabActionListener(this)
        mTabSwitcherView.id = R.id.tab_switch_content_view
        val contentParam = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        // The switcher is placed 48dp below the status bar and ends above the bottom bar.
        contentParam.topMargin = DensityUtil.dip2px(context, 48F)
        contentParam.addRule(BELOW, R.id.tab_switch_status_bar_id)
        contentParam.addRule(ABOVE, R.id.tab_switch_bottom_bar_layout)
        mTabSwitcherView.layoutParams = contentParam

        if (PrivateModeManager.getInstanse().isPrivateMode) {
            val defPrivate = LayoutInflater.from(context).inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.tab_default_private_mode, null)
            llBurn = defPrivate.findViewById<LinearLayout>(R.id.ll_burn)
            llBurn?.setOnClickListener(this)
            val llp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            llp.addRule(ABOVE, R.id.tab_switch_bottom_bar_layout)
            defPrivate.layoutParams = llp
            // With more than one tab, the switcher is added after the private background so it
            // draws on top. With one tab or none, the background is added last and covers the
            // switcher.
            if (TabController.tabCount > 1) {
                addView(defPrivate)
                addView(mTabSwitcherView)
            } else {
                addView(mTabSwitcherView)
                addView(defPrivate)
            }
        } else {
            val default = LayoutInflater.from(context).inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.tab_default, null)
            tvCloseAll = default.findViewById<TextView>(R.id.tv_close_all)
            tvCloseAll?.setOnClickListener(this)
            val llp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
            llp.addRule(ABOVE, R.id.tab_switch_bottom_bar_layout)
            default.layoutParams = llp
            addView(default)
            addView(mTabSwitcherView)
        }
        // An 8dp shadow strip sits directly above the bottom bar.
        mBottomShadow = View(context)
        mBottomShadow.setBackgroundResource(browser.privatebrowser.webbrowser.videodownloader.R.drawable.abc_menu_shadow)
        val shadowH = DensityUtil.dip2px(context, 8F)
        val shadowLp = LayoutParams(LayoutParams.MATCH_PARENT, shadowH)
        shadowLp.addRule(ABOVE, R.id.tab_switch_bottom_bar_layout)
        mBottomShadow.layoutParams = shadowLp
        addView(mBottomShadow)

        // A full-screen image for the burn animation, hidden until animBurn makes it visible.
        ivBurnAnim = ImageView(context)
        ivBurnAnim?.scaleType = ImageView.ScaleType.CENTER_CROP
        val burnLp = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        ivBurnAnim?.layoutParams = burnLp
        ivBurnAnim?.visibility = View.GONE
        addView(ivBurnAnim)
    }

    /**
     * Gives the change-mode button the selected background and a white tint in private mode;
     * otherwise it gets the normal background and the color_aa00ff tint.
     */
    private fun initPrivateMode() {
        val isPrivateMode = PrivateModeManager.getInstanse().isPrivateMode
        llChangeMode.setBackgroundResource(if (isPrivateMode) browser.privatebrowser.webbrowser.videodownloader.R.drawable.bg_private_selected else browser.privatebrowser.webbrowser.videodownloader.R.drawable.bg_private_normal)
        val iconColor = if (isPrivateMode) getColor(com.syrenor.videoplayer.R.color.white) else getColor(com.syrenor.videoplayer.R.color.color_aa00ff)
        ivChangeMode?.imageTintList = ColorStateList.valueOf(iconColor)
        tvChangeMode?.setTextColor(iconColor)
    }

    private fun getColor(@ColorRes id: Int): Int {
        return resources.getColor(id)
    }

    /**
     * Captures a scaled screenshot of the tab and stores it as a tagged JPEG, leaving ranges set
     * to the area of the bitmap that shows the tab. The current home tab renders the home delegate
     * view under HOME_BITMAP_CACHE_KEY, and the current web tab captures the browser with its URL
     * bar under tabSaveKey. A non-current tab is captured only if it is not home and has no cached
     * file. Returns null for a null tab, a missing home view, a failed capture or a skipped tab.
     */
    private fun updateTabBitmap(tab: WebViewTab?, defaultWidth: Int, defaultHeight: Int, ranges: Rect): Bitmap? {
        if (tab == null) return null

        var bm: Bitmap? = null
        if(TabController.getCurrentTab() == tab) {
            if (BrowserUtil.isDefaultHomeUrl(tab.curUrl)) {
                val homeView = mMainActivity.homeRoot?.getMainDelegate()?.getView()

                if (homeView != null) {
                    // ranges briefly holds the unscaled viewport so the next argument can be
                    // computed from its height and top.
                    ranges.set(mMainActivity.getTabViewport(tab))

                    // The fifth argument is -1 unless the viewport is shorter than the home view.
                    // Then it is homeView.height minus the viewport height minus its top, e.g.
                    // 2000 - 1500 - 100 = 400.
                    bm = BitmapUtil.getViewBitmap(
                            defaultWidth, defaultHeight,
                            -1, -1,
                            if (ranges.height() < homeView.height) homeView.height - ranges.height() - ranges.top else -1,
                            BITMAP_SCALE, homeView)
                    if (bm != null) {
                        // scaleRect changes ranges in place and returns it, so temp and ranges are
                        // the same object. For example, a viewport of (0,100,1080,2000) becomes
                        // (0,50,540,1000).
                        ranges.set(mMainActivity.getTabViewport(tab))
                        val temp = scaleRect(ranges, BITMAP_SCALE)
                        // When the scaled viewport is wider than the bitmap, the range falls back
                        // to the whole bitmap.
                        if (temp.width() > bm.width) {
                            temp.top = 0
                            temp.left = 0
                            temp.right = bm.width
                            temp.bottom = bm.height
                        }
                        Box.storeJpegToCache(
                            Box.createLocalUrl(HOME_BITMAP_CACHE_KEY),
                            bm,
                            encodeTagBytes(temp, tab.curUrl)
                        )

                    }
                }
            } else {
                // Requires homeRoot and its browserView to be non-null; the !! operators throw
                // otherwise.
                mMainActivity.homeRoot!!.getAndInitBrowserView()
                bm = mMainActivity.homeRoot!!.browserView!!.getBrowserWithUrlBarBitmap(
                        defaultWidth, defaultHeight, BITMAP_SCALE)
                if (bm != null) {
                    ranges.set(mMainActivity.getTabViewport(tab))
                    val temp = scaleRect(ranges, BITMAP_SCALE)
                    if (temp.width() > bm.width) {
                        temp.top = 0
                        temp.left = 0
                        temp.right = bm.width
                        temp.bottom = bm.height
                    }

                    Box.storeJpegToCache(
                        Box.createLocalUrl(tab.tabSaveKey),
                        bm,
                        encodeTagBytes(temp, tab.curUrl)
                    )
                }
            }
        } else {
            //非当前标签页只在没有缓存截图时才截图
            if (!BrowserUtil.isDefaultHomeUrl(tab.curUrl) && !Box.isLocalBitmapExist(Box.createLocalUrl(tab.tabSaveKey))) {
                bm = tab.getWebCacheBitmap(defaultWidth, defaultHeight, BITMAP_SCALE)
                if (bm != null) {
                    // This indexed assignment calls Rect.set(0, 0, width, height), so the range
                    // covers the whole captured bitmap.
                    ranges[0, 0, bm.width] = bm.height
                    Box.storeJpegToCache(
                        Box.createLocalUrl(tab.tabSaveKey),
                        bm,
                        encodeTagBytes(ranges, tab.curUrl)
                    )
                }
            }
        }
        return bm
    }

    /**
     * Builds one card per tab in TabController order, then starts the enter transition focused on
     * the current index. Cards with no screenshot get the shared white default bitmap through
     * setDefBitmap. drawDefBitmap, the ITabAction callback, is what loads a cached screenshot for
     * a key.
     */
    fun startEnterAnim(content: View) {
        //清理HomeCacheBitmap的逻辑
        homeCacheBitmapLoading = false

        //执行进入动画
        mBottomBar.visibility = VISIBLE
        mTabSwitcherView.visibility = VISIBLE

        // If the switcher's width differs from the content's, onSizeChanged is called directly
        // with the content width and with the content height minus bottom_menu_bar_height.
        if (mTabSwitcherView.width != content.width) {
            val initHeight = content.height - resources.getDimensionPixelSize(browser.privatebrowser.webbrowser.videodownloader.R.dimen.bottom_menu_bar_height)
            mTabSwitcherView.onSizeChanged(content.width, initHeight, 0, 0)
        }
        val tabCount = TabController.tabCount
        val curTab = TabController.currentIndex
        val items = ArrayList<TabSwitcherView.TabItem>()
        var homeBm: Bitmap? = null
        val range = Rect()
        for (i in 0 until tabCount) {
            val item = TabSwitcherView.TabItem()
            val tab = TabController.getTabByIndex(i)
            val tempRect = Rect()
            var bm: Bitmap?
            var webBm: Bitmap? = null
            // Assumes every index below tabCount yields a tab; a null here throws.
            if (BrowserUtil.isDefaultHomeUrl(tab!!.curUrl)) {
                if (homeBm == null) {
                    // updateTabBitmap returns null for any non-current home tab, so homeBm stays
                    // null and is retried. Home tabs before the current one get the default
                    // bitmap, and only the current home tab yields the shared home screenshot.
                    homeBm = updateTabBitmap(
                        tab,
                        10, 20,
                        range
                    )
                }
                // range is filled only by a successful home capture; otherwise it stays empty and
                // the default-bitmap branch replaces it below.
                tempRect.set(range)
                bm = homeBm
            } else {
                bm = updateTabBitmap(
                    tab,
                    10, 20,
                    tempRect
                )
                // Favicons are only attached to non-home tabs.
                webBm = tab.favIcon
            }
            if (bm == null) {
                bm = getDefBitmap()
                // The default bitmap's range covers all of it: (0,0,10,20).
                tempRect.set(0, 0, bm.width, bm.height)
                item.setDefBitmap(bm)
            } else {
                item.bitmap = bm
                item.webBitmap = webBm
            }
            item.setBitmapRange(tempRect)
            item.tabKey = tab.tabSaveKey
            item.selectTab = curTab == i
            item.tabTitle = getTabTitle(tab)
            item.isHome = BrowserUtil.isDefaultHomeUrl(tab.curUrl)
            items.add(item)
        }
        // Fades the bottom bar with the alpha passed to transUpdate, and unregisters itself when
        // the transition ends.
        addAnimListener(object : TabAnimListener() {
            override fun onAnimationEnd() {
                removeAnimListener(this)
            }

            override fun onAnimationUpdate(alpha: Float) {
                mBottomBar.alpha = alpha
            }
        })

        mTabSwitcherView.addAllTabItem(items)
        mTabSwitcherView.enterTabManagerView(curTab)
    }

    /**
     * Refreshes the current tab's card before leaving the switcher. A new tab gets a fresh item
     * through addNewTabItem; otherwise the existing item at curIndex is updated and opened with
     * openOneTab. The method returns early if that item is missing.
     */
    fun startExitAnim(isNewTab: Boolean, content: View?) {
        //执行退出动画
        val tab = TabController.getCurrentTab(true)
        val curIndex = TabController.currentIndex
        val item = if (isNewTab) TabSwitcherView.TabItem() else mTabSwitcherView.getTabItem(curIndex)
                ?: return
        val range = Rect()
        // getItemBitmap fills range with the range stored for that key.
        var bm = mTabSwitcherView.getItemBitmap(tab!!.tabSaveKey, range)
        val tempRect = scaleRect(mMainActivity.getTabViewport(tab), BITMAP_SCALE)
        // The screenshot is renewed when none is stored, or when the stored range differs from the
        // current scaled viewport, e.g. a stored (0,50,540,1000) against (0,0,540,1000).
        if (bm == null || range != tempRect) {
            // Home tabs are not recaptured here: they keep their bitmap, or get the default one,
            // and the range is reset to the whole bitmap.
            if (BrowserUtil.isDefaultHomeUrl(tab.curUrl)) {
                if (bm == null) bm = getDefBitmap()
                tempRect.set(0, 0, bm.width, bm.height)
            } else {
                // Uses the content's measured size, or 10x20 when content is null.
                bm = updateTabBitmap(tab, content?.measuredWidth ?: 10,
                    content?.measuredHeight ?: 20,
                    tempRect
                )
                if (bm == null) {
                    bm = getDefBitmap()
                    tempRect.set(0, 0, bm.width, bm.height)
                }
                mTabSwitcherView.updateItemBitmap(tab.tabSaveKey, bm, null,
                    tempRect
                )
            }
        }

        addAnimListener(object : TabAnimListener() {
            override fun onAnimationEnd() {
                removeAnimListener(this)
                //结束后释放掉一些没用的图片
                mTabSwitcherView.cleanCache()
            }

            override fun onAnimationUpdate(alpha: Float) {
                mBottomBar.alpha = alpha
            }
        })

        // Identity against the shared default bitmap decides whether the card is marked as a
        // default or a real screenshot.
        if (bm === getDefBitmap()) {
            item.setDefBitmap(bm)
        } else {
            item.bitmap = bm
        }
        item.setBitmapRange(tempRect)
        item.tabKey = tab.tabSaveKey
        item.selectTab = true
        item.isHome = BrowserUtil.isDefaultHomeUrl(tab.curUrl)
        item.tabTitle = getTabTitle(tab)
        if (isNewTab) mTabSwitcherView.addNewTabItem(item) else {
            mTabSwitcherView.updateTabItem(item)
            mTabSwitcherView.openOneTab(curIndex)
        }
    }

    /**
     * Splits the tag on the pipe and drops trailing empty pieces, so "0 0 540 960|" only fills
     * range. The URL is appended to info, not replaced, so callers pass an empty buffer.
     */
    internal fun decodeTagBytes(tag: ByteArray, range: Rect, info: StringBuffer) {
        val sb = String(tag)
        val split = sb.split("\\|".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        if (split.size > 0) {
            range.set(Rect.unflattenFromString(split[0]))
        }
        if (split.size > 1) {
            info.append(split[1])
        }
    }

    /**
     * Scales in place and returns the same rect, rounding each edge. For example, a left edge of 3
     * at 0.5 gives Math.round(1.5) = 2.
     */
    private fun scaleRect(rect: Rect, scale: Float): Rect {
        rect.left = Math.round(rect.left * scale)
        rect.top = Math.round(rect.top * scale)
        rect.right = Math.round(rect.right * scale)
        rect.bottom = Math.round(rect.bottom * scale)
        return rect
    }

    /**
     * Loads the cached screenshot for tabKey asynchronously, with its result delivered on the main
     * thread. The switcher is held weakly, so a collected view makes the result a no-op. For the
     * home key the image goes to updateHomeBitmap. Any other key starts a second load for the page
     * icon from history, then calls updateItemBitmap with or without the icon.
     */
    override fun drawDefBitmap(tabKey: String, index: Int) {
        //这里判定上一次的homeBitmap正在加载
        if (HOME_BITMAP_CACHE_KEY == tabKey) {
            // The flag is cleared only by a successful URL-matching home result or by
            // startEnterAnim; until then, further home requests return here.
            if (homeCacheBitmapLoading) return
            homeCacheBitmapLoading = true
        }
        val weakSwitcherView: WeakReference<TabSwitcherView> = WeakReference(mTabSwitcherView)
        val builder = BitmapRequest.BitmapBuilder()
        builder.url = Box.createLocalUrl(tabKey)
        builder.successCall = BitmapCall { result ->
            val view = weakSwitcherView.get() ?: return@BitmapCall
            val rect = Rect()
            val urlBuffer = StringBuffer()
            if (result.tags is ByteArray) {
                decodeTagBytes(result.tags as ByteArray, rect, urlBuffer)
            }
            val tab = TabController.getTabByIndex(index)
            val savedUrl = urlBuffer.toString()
            // 缓存截图对应的url与标签页当前url不一致时不再绘制
            if (tab != null && (TextUtils.isEmpty(savedUrl) || TextUtils.equals(tab.curUrl, savedUrl))) {
                // An empty range, e.g. from a missing tag, falls back to the bitmap's full size,
                // or to 10x20 when there is no bitmap.
                if (rect.height() == 0 && rect.width() == 0) {
                    rect.set(0, 0, result.bitmap?.width ?: 10, result.bitmap?.height ?: 20)
                }
                if (HOME_BITMAP_CACHE_KEY == tabKey) {
                    view.updateHomeBitmap(result.bitmap, rect)
                    homeCacheBitmapLoading = false
                } else {
                    // Returns null for a null or empty URL; otherwise it asks HistoryManager for
                    // that URL's stored bitmap.
                    val loader: (String?) -> Bitmap? = { iconUrl ->
                        iconUrl?.takeIf { it.isNotEmpty() }?.let { HistoryManager.getHistoryBitmap(it, false) }
                    }
                    val iconBuilder = BitmapRequest.BitmapBuilder()
                    // The current node WebView's originalUrl is preferred over curUrl as the icon
                    // key.
                    iconBuilder.maker(tab.curNodeWebView?.originalUrl ?: tab.curUrl, loader)
                    iconBuilder.storeCache = true
                    iconBuilder.memCache = true
                    iconBuilder.successCall = BitmapCall { re ->
                        view.updateItemBitmap(tabKey, result.bitmap, re.bitmap, rect)
                    }.mainThread()
                    iconBuilder.failedCall = FailedCall { _ ->
                        view.updateItemBitmap(tabKey, result.bitmap, null, rect)
                    }.mainThread()
                    Box.loadBitmap(iconBuilder.build())
                }
            }
        }.mainThread()

        // The screenshot request sets storeCache false, while the icon request above sets it true.
        builder.storeCache = false
        Box.loadBitmap(builder.build())
    }

    private fun getTabTitle(tab: WebViewTab): String {
        return if (BrowserUtil.isDefaultHomeUrl(tab.curUrl)) resources.getString(com.syrenor.videoplayer.R.string.home_page) else tab.curTitle
    }

    /**
     * A single 10x20 white ARGB_8888 bitmap is shared by every card lacking a screenshot;
     * startExitAnim relies on its identity.
     */
    private fun getDefBitmap(): Bitmap {
        if (defBitmap != null) return defBitmap!!
        val bm = Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888)
        bm.eraseColor(Color.WHITE)
        defBitmap = bm
        return bm
    }

    /**
     * Duplicate registrations are ignored, so a listener receives each callback once.
     */
    fun addAnimListener(listener: TabAnimListener) {
        if (!mTabAnimListener.contains(listener)) mTabAnimListener.add(listener)
    }

    fun removeAnimListener(listener: TabAnimListener) {
        mTabAnimListener.remove(listener)
    }

    override fun onTabClick(i: Int) {
        mMainActivity.hideTabSwitcherView(i, false, false, true)
    }

    /**
     * Indices outside the tab list are ignored. After closing, the card at TabController's new
     * current index is marked selected, which assumes card and tab indices line up.
     */
    override fun onTabDelete(i: Int) {
        if (i < 0 || i >= TabController.tabCount) return
        val tab = TabController.getTabByIndex(i)
        TabController.closeTab(tab)
        val curIndex = TabController.currentIndex
        val item = mTabSwitcherView.getTabItem(curIndex)
        if (item != null) item.selectTab = true
    }

    override fun onTabDeleteAll() {
        mMainActivity.hideTabSwitcherView(-1, false, true, true)
    }

    /**
     * All three dispatch methods copy the list first, so listeners that remove themselves do not
     * disturb the loop; the enter flag is not used.
     */
    override fun transAnimStart(enter: Boolean) {
        val temp = ArrayList(mTabAnimListener)
        val N = temp.size
        for (i in 0 until N) {
            temp[i].onAnimationStart()
        }
    }

    override fun transAnimEnd(enter: Boolean) {
        val temp = ArrayList(mTabAnimListener)
        val N = temp.size
        for (i in 0 until N) {
            temp[i].onAnimationEnd()
        }
    }

    override fun transUpdate(alpha: Float) {
        val temp = ArrayList(mTabAnimListener)
        val N = temp.size
        for (i in 0 until N) {
            temp[i].onAnimationUpdate(alpha)
        }
    }

    /**
     * Every callback has an empty default, so subclasses override only the ones they need.
     */
    abstract class TabAnimListener {
        open fun onAnimationStart() {

        }

        open fun onAnimationEnd() {

        }

        open fun onAnimationUpdate(alpha: Float) {

        }
    }

    /**
     * Clicks are matched by view identity against the fields set in initView.
     */
    override fun onClick(v: View) {
        if (v === addNewTab) {
            // tabCount is passed as the index, one past the last existing tab.
            mMainActivity.hideTabSwitcherView(TabController.tabCount,
                true, false, true)
        } else if (v === more) {
            val dialog = CustomPopupDialog(context!!)
            dialog.addPopItem(com.syrenor.videoplayer.R.string.open_new_tab, OPEN_NEW_TAB)
            dialog.addPopItem(com.syrenor.videoplayer.R.string.close_all_tab, CLOSE_ALL_TAB)
            dialog.addPopItem(com.syrenor.videoplayer.R.string.home_menu_setting, TAB_CENTER_SETTING)
            dialog.setOnItemSelectListener(object : OnPopItemSelectListener {
                override fun onPopItemSelected(what: Int, content: Any?) {
                    if (what == OPEN_NEW_TAB) {
                        mMainActivity.hideTabSwitcherView(TabController.tabCount,
                            true, false, true)
                    } else if (what == CLOSE_ALL_TAB) {
                        mTabSwitcherView.deleteAllTab()
                    } else if (what == TAB_CENTER_SETTING) {
                        context.startActivity(Intent(context, SpnSettingActivity::class.java))
                    }
                }
            })
            dialog.showPopupWindowAtLocation(DensityUtil.getScreenWidth((v as ImageView).context),
                DensityUtil.getScreenHeight((v as ImageView).context))
        } else if (v === llChangeMode) {
            // If not in private mode and no private tab exists, one is created at the end of the
            // list, with setPrivateMode called before and after createNewTab.
            if (!PrivateModeManager.getInstanse().isPrivateMode) {
                if (!hasPrivateTab()) {
                    PrivateModeManager.getInstanse().setPrivateMode()
                    TabController.createNewTab(TabController.tabCount,
                        true, true)
                    PrivateModeManager.getInstanse().setPrivateMode()
                }
            }
            // The logged event depends on the mode at this point; hideTabSwitcherView is then
            // called with an extra fifth argument of true.
            if (PrivateModeManager.getInstanse().isPrivateMode) {
                FlurryUtil.logEvent("browser_private_mode_exit")
            } else {
                FlurryUtil.logEvent("browser_private_mode_enter", "source", "button")
            }
            mMainActivity.hideTabSwitcherView(TabController.tabCount,
                false, false, true, true)
        } else if (v === tvDone) {
            mMainActivity.hideTabSwitcherView(TabController.tabCount,
                false, false, true)
        } else if (v === tvCloseAll) {
            FlurryUtil.logEvent("browser_close_all")
            mTabSwitcherView.deleteAllTab()
        } else if (v === llBurn) {
            FlurryUtil.logEvent("browser_private_mode_burn")
            animBurn()
        }
    }

    /**
     * Plays the fire frames in ivBurnAnim, which becomes visible when the animation starts. On
     * finish it stops, swaps the image for a black drawable and then hides the switcher through
     * hideTabSwitcherView.
     */
    private fun animBurn() {
        val animationDrawable = ResourcesCompat.getDrawable(resources, com.syrenor.videoplayer.R.drawable.anim_burn_fire, null) as AnimationDrawable
        val newAnimationDrawable: CustomAnimationDrawable = object : CustomAnimationDrawable(animationDrawable) {
            override fun onAnimationStart() {
                if (ivBurnAnim != null) ivBurnAnim!!.visibility = VISIBLE
            }

            override fun onAnimationFinish() {
                stop()
                ivBurnAnim?.setImageDrawable(ResourcesCompat.getDrawable(resources, com.syrenor.videoplayer.R.color.black, null))
                mMainActivity.hideTabSwitcherView(TabController.tabCount,
                    true, true, false)
            }
        }
        if (ivBurnAnim != null) ivBurnAnim?.setImageDrawable(newAnimationDrawable)
        newAnimationDrawable.start()
    }

    private fun hasPrivateTab(): Boolean {
        return TabController.privateTabCount > 0
    }

    /**
     * Returning true consumes every touch that reaches this root, so it does not fall through to
     * views beneath it.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return true
    }
}
