/*
 * Builds the browser's native home page by inflating a layout that holds a site grid and four site
 * lists loaded from bundled JSON files. It wires the adult list's expand, fold and hide controls
 * to flags kept in MMKV. Horizontal swipes go through WebFlipHelper, which gets lambdas that allow
 * a flip only when the grid was touched, cannot scroll further that way, and TabController's
 * current tab has history in that direction. Before children are drawn, a background drawable is
 * painted over the grid's vertical span, and back presses are answered by leaving the grid's edit
 * mode.
 */
package com.syrenor.spn.home

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView

import com.syrenor.base.util.StatusBarUtil
import com.syrenor.spn.DottingUtil
import com.syrenor.spn.Global
import com.syrenor.spn.home.gridsite.GridSiteView
import com.syrenor.spn.home.gridsite.NormalSiteCellEntity
import com.syrenor.spn.home.gridsite.NormalSiteModel
import com.syrenor.spn.home.gridsite.NormalSiteViewAdapter
import com.syrenor.spn.settings.MainPreference
import com.syrenor.spn.tab.NativeNode
import com.syrenor.spn.tab.NodeViewDelegate
import com.syrenor.spn.tab.TabController
import com.syrenor.spn.ui.CallLinearLayout
import com.common.unit.google.EventbusGoogleEvents
import com.common.unit.util.EventbusGoogle
import com.download.ytb.start.R

import us.zaltemex.common.utils.DeviceUtils
import us.zaltemex.common.utils.MMKVUtils

class HomePager(context: Context, attrs: AttributeSet?)
    : FrameLayout(context, attrs), NodeViewDelegate {
    val fullLayout: CallLinearLayout
    val gridSiteView: GridSiteView
    val adultSitView: RecyclerView
    val musicSiteView: RecyclerView
    val movieSiteView: RecyclerView
    val otherSiteView: RecyclerView
    val hideAdultBtn: TextView
    val expandAdultBtn: ImageView
    val homeUrlBar: HomeUrlBar
    var rlTop: RelativeLayout? = null
    private val mBgDrawable: Drawable
    /**
     * Reused by dispatchDraw on every frame, so drawing allocates no new Rect.
     */
    private val mRect = Rect()
    val statusBarView: View
    private var mWebFlipHelper: WebFlipHelper
    /**
     * The full adult list is kept so that expandOrFoldAdultContent can switch between all entries
     * and the first 8 without reading the JSON again.
     */
    private val adultSites: List<NormalSiteCellEntity>

    init {
        setBackgroundResource(browser.privatebrowser.webbrowser.videodownloader.R.color.g6_d)
        LayoutInflater.from(context).inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.home_page_layout, this, true)
        fullLayout = findViewById(R.id.full_content_ly)
        gridSiteView = findViewById(R.id.grid_site_view_layout)
        // Must be assigned before the expand button's setup below, because
        // expandOrFoldAdultContent reads it there.
        adultSites = NormalSiteModel.getInstance().getNormalSiteList("gridsite/normal_site_adult.json")
        adultSitView = findViewById<RecyclerView>(R.id.adult_site_view).apply {
            adapter = NormalSiteViewAdapter(adultSites)
            setChangeAnimFalse(this)
        }
        musicSiteView = findViewById<RecyclerView>(R.id.music_site_view).apply {
            adapter = NormalSiteViewAdapter(NormalSiteModel.getInstance().getNormalSiteList("gridsite/normal_site_music.json"))
        }
        movieSiteView = findViewById<RecyclerView>(R.id.movie_site_view).apply {
            adapter = NormalSiteViewAdapter(NormalSiteModel.getInstance().getNormalSiteList("gridsite/normal_site_movies_and_tv.json"))
        }
        otherSiteView = findViewById<RecyclerView>(R.id.other_site_view).apply {
            adapter = NormalSiteViewAdapter(NormalSiteModel.getInstance().getNormalSiteList("gridsite/normal_site_other.json"))
        }
        hideAdultBtn = findViewById(R.id.hide_adult_site_view)
        hideAdultBtn.setOnClickListener {
            Toast.makeText(context, context.getString(com.syrenor.videoplayer.R.string.toast_turn_off_adult_content), Toast.LENGTH_LONG).show()
            // Passing true also stores the choice and notifies listeners, unlike the silent hide
            // done later in init.
            hideAdultContent(true)
        }
        expandAdultBtn = findViewById<ImageView>(R.id.adult_site_expand).apply {
            // The saved expand state (folded by default) is restored before the click listener
            // exists, so the list length and arrow rotation match the stored value from the start.
            isSelected = MMKVUtils.getBoolean("mmkv_key_expand_adult_site", false)
            expandOrFoldAdultContent(isSelected)
            rotation = if (isSelected) 180f else 0f
            setOnClickListener {
                isSelected = !isSelected
                MMKVUtils.putBoolean("mmkv_key_expand_adult_site", isSelected)
                expandOrFoldAdultContent(isSelected)
                rotation = if (isSelected) 180f else 0f
            }
        }
        // Runs after expandAdultBtn is assigned, because hideAdultContent also hides that button.
        if (needHideAdultContent()) {
            hideAdultContent(false)
        }
        homeUrlBar = HomeUrlBar(findViewById(R.id.url_bar_layout))
        mBgDrawable = resources.getDrawable(browser.privatebrowser.webbrowser.videodownloader.R.drawable.home_pager_bg)
        statusBarView = findViewById<View>(R.id.status_bar_space).apply {
            visibility = View.GONE
        }
        fullLayout.measureBeforeCall = { _, _ ->
        }
        mWebFlipHelper = WebFlipHelper(this).apply {
            // A null current tab yields false, so no flip happens without a tab.
            canBack = {
                canFlipBackEnable() && TabController.getCurrentTab()?.canGoBack() == true;
            }
            canForward = {
                canFlipForwardEnable() && TabController.getCurrentTab()?.canGoForward() == true;
            }
            isFlipEnable = {
                MainPreference.isGestureSwitchOn()
            }
            goBack = {
                TabController.goBack();
            }
            goForward = {
                TabController.goForward();
            }
        }
    }

    override fun viewPause() {

    }

    override fun viewResume() {

    }

    /**
     * Back handling is left entirely to the grid; whatever exitEditMode returns is passed on
     * unchanged.
     */
    override fun viewBack(): Boolean {
        return gridSiteView.exitEditMode();
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Logs a homepage show event on each attach to a window, not only the first one.
        DottingUtil.onEvent(Global.getTopActivity() as Context, "sdj_browser", "show", "homepage")
        // The dark status bar is applied only when the current tab's node is a NativeNode of Home
        // type.
        if (TabController.getCurrentTab()?.curNode is NativeNode) {
            val node = TabController.getCurrentTab()?.curNode as NativeNode
            if (node.viewType == NativeNode.ViewType.Home) {
                StatusBarUtil.setStatusBarDarkMode(Global.getTopActivity(), true)
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // The non-short-circuit or makes both the flip helper and FrameLayout see every event, and
        // the event is intercepted if either one returns true.
        return mWebFlipHelper.onInterceptTouchEvent(ev) or super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Same pattern: both handlers always run, and the event counts as consumed if either
        // consumes it.
        return mWebFlipHelper.onTouchEvent(event) or super.onTouchEvent(event)
    }

    /**
     * Touches outside the grid never allow a back flip; inside it, a back flip is allowed only
     * once the grid can no longer scroll right.
     */
    private fun canFlipBackEnable(): Boolean {
        if (gridSiteView.isGridSiteDownTouch()) {
            return !gridSiteView.canScrollRight();
        }
        return false;
    }

    private fun canFlipForwardEnable(): Boolean {
        if (gridSiteView.isGridSiteDownTouch()) {
            return !gridSiteView.canScrollLeft();
        }
        return false;
    }

    // Vertical span of the grid site area, walking up the parents until this view.
    private fun getBgDrawRect(rect: Rect) {
        // Example: a grid at top 40 with scrollY 0, inside a parent at top 100 scrolled by 20,
        // gives top 40 + 100 - 20 = 120 in this view's coordinates.
        var top = gridSiteView.getTop() - gridSiteView.getScrollY()
        var bottom = gridSiteView.getBottom() - gridSiteView.getScrollY()
        var group = gridSiteView.getParent() as? ViewGroup
        // The walk ends at this view, or at the first parent that is not a ViewGroup.
        while (group != null && group != this) {
            top += group.getTop() - group.getScrollY()
            bottom += group.getTop() - group.getScrollY()
            group = group.getParent() as? ViewGroup
        }
        // The rect spans this view's full width, whatever the grid's horizontal position.
        rect.set(0, top, getWidth(), bottom)
    }

    override protected fun dispatchDraw(canvas: Canvas) {
        // The rect is recomputed on every draw so the background follows the grid as parents
        // scroll, and it is drawn before super.dispatchDraw so children paint over it.
        getBgDrawRect(mRect)
        mBgDrawable.setBounds(0, mRect.top, getWidth(), mRect.bottom)
        mBgDrawable.draw(canvas)
        super.dispatchDraw(canvas)
    }

    /**
     * Adult content is hidden if any one holds: DeviceUtils.isChannaSim is true, the user's switch
     * flag is true, or the cloud flag reads false.
     */
    private fun needHideAdultContent(): Boolean {
        val isChannaSim = DeviceUtils.isChannaSim(context)
        val adultContentSwitch = MMKVUtils.getBoolean("mmkv_key_need_show_ses_content_switch");
        val adultContentCloud = MMKVUtils.getBoolean("mmkv_key_need_show_ses_content_cloud")
        return isChannaSim || adultContentSwitch || !adultContentCloud
    }

    private fun hideAdultContent(notify: Boolean) {
        if (notify) {
            // true here means hidden, and needHideAdultContent reads this key the next time a
            // HomePager is built.
            MMKVUtils.putBoolean("mmkv_key_need_show_ses_content_switch", true)
            MMKVUtils.putBoolean("mmkv_key_need_show_ses_content", false)
            notifyAdultSwitchStatus(true)
        }
        findViewById<View>(R.id.adult_title).visibility = View.GONE
        adultSitView.visibility = View.GONE
        expandAdultBtn.visibility = View.GONE
    }

    private fun notifyAdultSwitchStatus(refresh: Boolean) {
        // The state goes out twice, as a local broadcast carrying the refresh flag and as an
        // EventbusGoogle event, so listeners of either kind are notified.
        Intent().apply {
            action = "action_adult_ses_switch_notify";
            putExtra("extra_adult_ses_refresh_notify", refresh)
        }.also {
            LocalBroadcastManager.getInstance(context).sendBroadcast(it)
        }
        EventbusGoogle.post(EventbusGoogleEvents.GoogleHomeAdultShow())
    }

    private fun expandOrFoldAdultContent(isExpand: Boolean) {
        // Lists of 8 or fewer keep the adapter set in init, so toggling changes only the arrow;
        // with 12 sites, folded shows entries 0 to 7 and expanded shows all 12.
        if (adultSites.size <= 8) {
            return
        }
        if (isExpand) {//show all
            adultSitView.adapter = NormalSiteViewAdapter(adultSites)
        } else {//show the first 8
            adultSitView.adapter = NormalSiteViewAdapter(adultSites.subList(0, 8))
        }
    }

    /**
     * Does nothing when the RecyclerView or its animator is null.
     */
    private fun setChangeAnimFalse(recyclerView: RecyclerView?) {
        (recyclerView?.getItemAnimator() as DefaultItemAnimator?)?.setSupportsChangeAnimations(false)
    }
}
