/*
 * Builds the browser's bottom toolbar as a custom ViewGroup: a full-size background image with a
 * row of icon buttons on top. It keeps the buttons' enabled state, icons, tab count and background
 * color in step with the current tab. Tab, WebView and settings events all lead into
 * updateButtonState, updateTabCenterState or updateBackground. updateBackground decides whether
 * the background counts as dark and reloads the icon set only when that changes. Width is split
 * evenly among visible buttons. Clicks go to a MenuActionHelper, and translationMenuBar slides the
 * parent in or out, tracking progress in mBottomBarState.
 */
package com.syrenor.spn.home

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorCompat
import androidx.core.view.ViewPropertyAnimatorListener
import browser.privatebrowser.webbrowser.videodownloader.R
import com.syrenor.base.util.ColorUtil
import com.syrenor.base.util.DensityUtil
import com.syrenor.spn.BrowserUtil
import com.syrenor.spn.home.MenuActionHelper.BottomBarState
import com.syrenor.spn.private_.PrivateModeManager
import com.syrenor.spn.settings.MainPreference
import com.syrenor.spn.settings.SettingObservable
import com.syrenor.spn.tab.Node
import com.syrenor.spn.tab.TabController
import com.syrenor.spn.tab.TabObserver
import com.syrenor.spn.tab.WebNode
import com.syrenor.spn.tab.WebViewTab
import com.syrenor.spn.ui.HomeMenuImageView
import com.syrenor.spn.ui.TabCountsImageView
import com.sysatro.call.lifecycle
import com.sysatro.chain.Flow
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.observer.Observer
import com.tx.webkit.WebView
import com.tx.webkit.WebViewClient
import com.tx.webkit.extension.WebViewExtensionClient

/**
 * 最底部的菜单栏.
 *
 * - 可以控制显示和状态.
 */
class BottomMenuBar(private val mContext: Activity, attrs: AttributeSet? = null) : ViewGroup(mContext, attrs), View.OnClickListener {

	/**
	 * Pixel height read from the bottom_menu_bar_height dimension in init; onLayout sizes the
	 * background and button rows from it rather than from the bounds it receives.
	 */
	private var mBottomBarHeight = 0

	//前进按钮
	private lateinit var mMenuBarForward: HomeMenuImageView

	//主页按钮
	private lateinit var mMenuBarHome: HomeMenuImageView

	//后退按钮
	private lateinit var mMenuBarBack: HomeMenuImageView

	//更多弹出按钮
	private lateinit var mPopupToggle: HomeMenuImageView

	//标签按钮
	private lateinit var mMenuBarTabs: TabCountsImageView

	//搜索按钮
	private lateinit var mMenuBarSearch: HomeMenuImageView

	/**
	 * Added before any button in init, so it is drawn beneath them; updateBackground sets its
	 * color.
	 */
	private var mBgView: ImageView? = null
	/**
	 * Width of one button slot, recomputed on each measure pass and reused by onLayout.
	 */
	private var mWebMenuCellWidth = 0
	private var mWebMenuListener: MenuActionHelper? = null
	/**
	 * Buttons in left-to-right order; only views in this list are measured as cells, laid out in
	 * the row and wired to onClick, so the background view stays out of all three.
	 */
	private var mWebMenuList: MutableList<View>? = null
	var webPageLang = ""

	//背景是否是深色,图标是否要进行颜色切换
	private var isBgViewDark = false
	private var mPaint: Paint? = null

	/**
	 * Starts as ForceShow, which makes translationMenuBar return at once; updateButtonState moves
	 * it to HideEnable, and it is InAnim while a slide runs.
	 */
	private var mBottomBarState = BottomBarState.ForceShow

	/**
	 * Attached to the current WebView through TabController; history updates and page finish
	 * refresh the buttons without the show slide, while page start also slides the bar back into
	 * view.
	 */
	private val mWebViewClient: WebViewClient = object : WebViewClient() {
		override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
			updateButtonState(false)
		}

		override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
			updateButtonState()
		}

		override fun onPageFinished(view: WebView?, url: String?) {
			updateButtonState(false)
		}
	}

	private val mWebViewExtensionClient: WebViewExtensionClient = object : WebViewExtensionClient() {
		// Refreshes only when the text color, the background color or the forec flag changed, so
		// other content repaints leave the bar alone.
		override fun onContentsPaint(view: WebView?, textColorChanged: Boolean, backgroundColorChanged: Boolean, forec: Boolean) {
			if (textColorChanged || backgroundColorChanged || forec) {
				updateButtonState()
			}
		}
	}

	/**
	 * The tab counter is fed from the tabCount property, which counts only tabs of the current
	 * private or normal mode; the background is refreshed only when the affected tab is the
	 * current one.
	 */
	private val mTabObserver: TabObserver = object : TabObserver() {
		override fun tabSwitched(tab: WebViewTab) {
			val count = TabController.tabCount
			updateButtonState()
			updateTabCenterState(tabCount)
			if (TabController.isCurrentTab(tab)) {
				updateBackground()
			}
		}

		override fun tabCreated(tab: WebViewTab) {
			val count = TabController.tabCount

			updateButtonState()
			updateTabCenterState(tabCount)
		}

		override fun tabClosed(tab: WebViewTab) {
			val count = TabController.tabCount
			updateTabCenterState(tabCount)
		}

		override fun tabSwitchNode(tab: WebViewTab, curNode: Node, found: Boolean) {
			updateButtonState()
			if (TabController.isCurrentTab(tab)) {
				updateBackground()
			}
		}

		override fun tabStop(tab: WebViewTab?) {
			if (tab != null && TabController.isCurrentTab(tab)) {
				updateButtonState()
			}
		}

		override fun tabBack(tab: WebViewTab?) {
			updateButtonState()
		}

		override fun tabCountUpdate() {
			updateTabCenterState(tabCount)
		}

		override fun allTabClosed() {
			// With every tab closed the counter shows 1, the same minimum used when the counter
			// view is created.
			updateTabCenterState(1)
		}
	}


	/**
	 * Order matters: the background view must be added before the buttons so it draws underneath,
	 * and createWebMenu must run before updateButtonState, which touches the lateinit buttons.
	 */
	init {
		TabController.addCurWebViewClient(mWebViewClient)
		TabController.addCurrWebViewExtensionClient(mWebViewExtensionClient)
		TabController.addTabObserver(mTabObserver)

		mWebMenuList = ArrayList()
		//bottom menu bar height
		val resources = resources
		mBottomBarHeight = resources.getDimensionPixelSize(R.dimen.bottom_menu_bar_height)
		createBackgroundView()
		createWebMenu()
		// If no tab is current yet this returns at once, leaving Back and Forward disabled as
		// createWebMenu set them.
		updateButtonState()
		val paint = Paint()
		paint.style = Paint.Style.FILL
		paint.isAntiAlias = true
		mPaint = paint

		addObserver()
	}


	/**
	 * Each observer runs its callback on the main thread and is bound through lifecycle to the
	 * host context and this view.
	 */
	private fun addObserver() {
		SettingObservable.addObserver(Observer { _: Flow<Unit>, _: SettingObservable.SettingIconChange ->
			updateToggleTheme(MainPreference.hasUnreadDownload)
		}.also {
			it.onMain()
			it.lifecycle(Lifecycle().with(context).with(this))
		})

		// A trace mode change recolors the background and marks the tab counter traceless when
		// tracing is off.
		SettingObservable.addObserver(Observer { _: Flow<Unit>, data: SettingObservable.TraceModeChanged ->
			updateBackground()
			mMenuBarTabs.setTraceless(!data.isTrace)
		}.also {
			it.onMain()
			it.lifecycle(Lifecycle().with(context).with(this))
		})

		// The value passed in is ignored; updateBackground reads the observer's lastData instead.
		TabController.webImmerseColorObserver.addObserver(Observer { _: Flow<Unit>, _: Int ->
			updateBackground()
		}.also {
			it.onMain()
			it.lifecycle(Lifecycle().with(context).with(this))
		})
	}

	// 切换为可隐藏状态
	private fun onMenuSwitchChange() {
		mBottomBarState = BottomBarState.HideEnable
	}

	private var menuBarTranslationAnimator: ViewPropertyAnimatorCompat? = null

	/**
	 * @param isHide   是否需要隐藏
	 * @param duration 动画效果时间
	 * @param parentView 需要隐藏的view
	 * @param listener 隐藏动画执行监听器
	 */
	fun translationMenuBar(isHide: Boolean, duration: Int, parentView: View, listener: ViewPropertyAnimatorListener?): Boolean {
		// Returns false without animating while the bar is forced visible; returns true only when
		// a new slide actually starts.
		if (mBottomBarState == BottomBarState.ForceShow) {
			return false
		}
		if (menuBarTranslationAnimator != null && menuBarTranslationAnimator != null) {
			menuBarTranslationAnimator!!.cancel()
		}
		// The target is the parent's full height when hiding, so a 150px-tall parent moves down
		// 150px; showing targets 0.
		val translationY = if (isHide) parentView.height else 0
		// If the parent is already at the target there is nothing to animate, and the state is
		// left as it was.
		if (parentView.translationY == translationY.toFloat()) {
			return false
		}
		menuBarTranslationAnimator = ViewCompat.animate(parentView).translationY(translationY.toFloat()).setDuration(duration.toLong())
			.setListener(object : ViewPropertyAnimatorListener {
				override fun onAnimationStart(view: View) {
					listener?.onAnimationStart(view)
				}

				override fun onAnimationEnd(view: View) {
					// Moves the state from InAnim back to HideEnable, unless it was set to
					// ForceShow while the slide ran.
					if (mBottomBarState != BottomBarState.ForceShow) {
						mBottomBarState = BottomBarState.HideEnable
					}
					listener?.onAnimationEnd(view)
					menuBarTranslationAnimator = null
				}

				// On cancel the state stays InAnim, so clicks remain ignored until a later
				// updateButtonState sets HideEnable or a new slide finishes.
				override fun onAnimationCancel(view: View) {
					listener?.onAnimationCancel(view)
					menuBarTranslationAnimator = null
				}
			})
		menuBarTranslationAnimator?.start()
		// Set after start(); onClick drops presses while the state is InAnim.
		mBottomBarState = BottomBarState.InAnim
		return true
	}

	fun setWebMenuListener(listener: MenuActionHelper) {
		mWebMenuListener = listener
	}


	private fun updateToggleTheme(unread: Boolean) {
		mPopupToggle.setImageResource(R.drawable.abc_menu_lable_new)
	}

	private fun createImageView(id: Int): HomeMenuImageView {
		val view = HomeMenuImageView(context)
		view.scaleType = ImageView.ScaleType.CENTER
		// The tag holds the button id, which onClick checks and forwards and onLayout compares to
		// find the search slot.
		view.tag = id
		addView(view)
		return view
	}

	private fun createTabCenterView(id: Int): TabCountsImageView {
		val view = TabCountsImageView(context)
		view.scaleType = ImageView.ScaleType.CENTER
		view.tag = id
		addView(view)
		// Shows at least 1, so a mode with 0 tabs displays 1.
		val textId = 1.coerceAtLeast(tabCount)
		view.setText(textId)
		view.setTraceless(MainPreference.tracing.not())
		return view
	}

	/**
	 * 获取当前模式(隐私/普通)下的tab数量
	 */
	private val tabCount: Int
		get() {
			// Counts only tabs whose isPrivate matches the current mode; with 3 normal and 2
			// private tabs, normal mode yields 3 and private mode yields 2.
			var tabCount = 0
			val count = TabController.tabCount
			val isPrivateMode = PrivateModeManager.instanse.isPrivateMode
			for (i in 0 until count) {
				// Expects a tab at every index below TabController.tabCount; a null here throws.
				val tab: WebViewTab = TabController.getTabByIndex(i)!!
				if (isPrivateMode) {
					if (!tab.isPrivate) {
						continue
					}
				} else {
					if (tab.isPrivate) {
						continue
					}
				}
				tabCount++
			}
			return tabCount
		}

	private fun createBackgroundView() {
		val imageView = ImageView(context)
		imageView.scaleType = ImageView.ScaleType.FIT_XY
		addView(imageView)
		mBgView = imageView
	}

	/**
	 * Buttons enter mWebMenuList in display order: back, forward, more, tabs, home, search; search
	 * gets setShowBackground instead of the ripple drawable.
	 */
	private fun createWebMenu() {
		mMenuBarBack = createImageView(WEB_BOTTOM_MENU_BACK)
		mMenuBarBack.background = mContext.getDrawable(R.drawable.bottom_bar_ripple)
		mWebMenuList?.add(mMenuBarBack)
		mMenuBarForward = createImageView(WEB_BOTTOM_MENU_FORWARD)
		mMenuBarForward.background = mContext.getDrawable(R.drawable.bottom_bar_ripple)
		mWebMenuList?.add(mMenuBarForward)
		mPopupToggle = createImageView(WEB_BOTTOM_MENU_MORE)
		mPopupToggle.background = mContext.getDrawable(R.drawable.bottom_bar_ripple)
		mWebMenuList?.add(mPopupToggle)
		mMenuBarTabs = createTabCenterView(WEB_BOTTOM_MENU_TABS)
		mMenuBarTabs.background = mContext.getDrawable(R.drawable.bottom_bar_ripple)
		mWebMenuList?.add(mMenuBarTabs)
		mMenuBarHome = createImageView(WEB_BOTTOM_MENU_HOME)
		mMenuBarHome.background = mContext.getDrawable(R.drawable.bottom_bar_ripple)
		mWebMenuList?.add(mMenuBarHome)
		mMenuBarSearch = createImageView(WEB_BOTTOM_MENU_SEARCH)
		mMenuBarSearch.setShowBackground(true)
		mWebMenuList?.add(mMenuBarSearch)

		//禁用前进后退
		mMenuBarBack.isEnabled = false
		mMenuBarForward.isEnabled = false
		// Only list members get this listener, so the background view never reaches onClick.
		if (mWebMenuList != null) {
			for (v in mWebMenuList!!) {
				v.setOnClickListener(this)
			}
		}
		initMenuIcon()
	}

	override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec)
		val width = MeasureSpec.getSize(widthMeasureSpec)
		var visViewCellNum = 0
		if (mWebMenuList != null) {
			for (i in mWebMenuList!!.indices) {
				if (mWebMenuList!![i].visibility == View.VISIBLE) {
					visViewCellNum++
				}
			}
		}
		// Rounded even split over the visible buttons: 1080px over 5 visible gives 216 each, while
		// 1000px over 6 gives 167, which adds up to 1002; with none visible the whole width is
		// used.
		mWebMenuCellWidth = Math.round(if (visViewCellNum > 0) (width.toFloat() / visViewCellNum).toDouble() else width.toDouble()).toInt()
		if (mWebMenuList != null) {
			for (i in mWebMenuList!!.indices) {
				if (mWebMenuList!![i].visibility == View.VISIBLE) {
					mWebMenuList!![i].measure(MeasureSpec.makeMeasureSpec(mWebMenuCellWidth, MeasureSpec.EXACTLY), heightMeasureSpec)
				}
			}
		}
		// The background gets the parent's measure specs unchanged, so it takes the full measured
		// size.
		if (mBgView != null) mBgView!!.measure(widthMeasureSpec, heightMeasureSpec)
	}

	override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

		// The background spans the given horizontal bounds, but its height is fixed to
		// mBottomBarHeight rather than b - t.
		if (mBgView != null) mBgView!!.layout(l, 0, r, mBottomBarHeight)
		// Buttons are placed from x=0 rightwards; hidden ones are skipped without leaving a gap.
		var curRight = 0
		if (mWebMenuList != null) {
			var i = 0
			while (i < mWebMenuList!!.size) {
				if (mWebMenuList!![i].visibility != View.VISIBLE) {
					i++
					continue
				}

				// put search box center
				if (mWebMenuList!![i].tag == WEB_BOTTOM_MENU_SEARCH) {
					// Search is inset 6dp from the top and bottom of the bar, while every other
					// button extends 10dp above and below the bar's height.
					mWebMenuList!![i].layout(curRight, DensityUtil.dip2px(mContext, 6f), curRight + mWebMenuCellWidth, mBottomBarHeight - DensityUtil.dip2px(mContext, 6f))
				} else {
					mWebMenuList!![i].layout(curRight, -DensityUtil.dip2px(mContext, 10f), curRight + mWebMenuCellWidth, mBottomBarHeight + DensityUtil.dip2px(mContext, 10f))
				}
				curRight += mWebMenuCellWidth
				i++
			}
		}
	}

	override fun onClick(v: View) {
		val id = v.tag
		// Masking with -0x10000 clears the low 16 bits, so any tag built as WEB_BOTTOM_MENU_BASE
		// plus a small offset matches; for example, BACK = BASE + 1 masks back to BASE. Non-Int
		// tags and clicks during a slide are dropped.
		if (id is Int && mBottomBarState != BottomBarState.InAnim
			&& (id and -0x10000) == WEB_BOTTOM_MENU_BASE
		) {
			mWebMenuListener?.actionPerformed(id, v)
		}
	}

	/**
	 * Does nothing when no tab is current. The show slide runs before onMenuSwitchChange, so while
	 * the state is still ForceShow that call returns at once; afterwards the state is HideEnable
	 * and later hide requests go through.
	 */
	fun updateButtonState(isShowAnim: Boolean = true) {
		val currentTab = TabController.currentTab ?: run {
			return
		}

		updateTheme()
		mMenuBarTabs.visibility = View.VISIBLE
		mPopupToggle.visibility = View.VISIBLE

		parent?.let {
			if (isShowAnim && it is ViewGroup) {
				translationMenuBar(false, 0, it, null)
			}
		}
		onMenuSwitchChange()

		mMenuBarForward.visibility = View.VISIBLE
		// When forward navigation is possible the forward icon is shown; otherwise the slot shows
		// the home selector icon and stays enabled.
		if (currentTab.canGoForward()) {
			mMenuBarForward.setImageResource(R.drawable.abc_menu_forward_selector_d)
			mMenuBarForward.isEnabled = currentTab.canGoForward()
		}else {
			mMenuBarForward.setImageResource(R.drawable.ic_menu_home_selector_d)
			mMenuBarForward.isEnabled = true
		}
		mMenuBarBack.isEnabled = currentTab.canGoBack()
		mMenuBarHome.visibility = View.VISIBLE
		// Search is hidden here, so the next measure pass splits the width among the other five
		// buttons.
		mMenuBarSearch.visibility = View.GONE
	}
	
	private fun updateTheme() {
		mMenuBarBack.initTheme()
		mMenuBarForward.initTheme()
		mPopupToggle.initTheme()
		// Only the tab counter takes the dark-background flag.
		mMenuBarTabs.initTheme(isBgViewDark)
		mMenuBarHome.initTheme()
		mMenuBarSearch.initTheme()
	}
	
	/**
	 * Uses the _n icon set when isBgViewDark is true and the _d set otherwise; only the dark
	 * branch sets an image on the tab counter.
	 */
	private fun initMenuIcon() {
		if (isBgViewDark) {
			mMenuBarBack.setImageResource(R.drawable.abc_menu_back_selector_n)
			mMenuBarForward.setImageResource(R.drawable.abc_menu_forward_selector_n)
			mMenuBarHome.setImageResource(R.drawable.abc_menu_home_n)
			mMenuBarSearch.setImageResource(R.drawable.abc_menu_search_n)
			mMenuBarTabs.setImageResource(R.drawable.abc_menu_lable_n)
		} else {
			mMenuBarBack.setImageResource(R.drawable.abc_menu_back_selector_d)
			mMenuBarForward.setImageResource(R.drawable.ic_menu_home_selector_d)
			mMenuBarHome.setImageResource(R.drawable.abc_menu_lable_svg)
			mMenuBarSearch.setImageResource(R.drawable.abc_menu_search_d)
		}
		mMenuBarTabs.initTheme(isBgViewDark)
	}

	private fun updateTabCenterState(tabCount: Int) {
		mMenuBarTabs.setText(tabCount)
	}

	private fun updateBackground() {
		// Keeps the old flag so icons reload only when the darkness actually changes.
		val tempIsBgDark = isBgViewDark
		val imageView = mBgView
		if (mBgView != null) {
			// Reset first: only a WebNode with a recorded immersive color can make it true, and
			// every other case gets ColorUtil.G6[0] and counts as not dark.
			isBgViewDark = false
			val curTab = TabController.currentTab
			val bgColor: Int?
			if (curTab?.curNode is WebNode) {
				bgColor = TabController.webImmerseColorObserver.lastData?.data
				if (bgColor != null) {
					isBgViewDark = BrowserUtil.isDarkColor(bgColor)
					imageView!!.setBackgroundColor(bgColor)
				} else {
					imageView!!.setBackgroundColor(ColorUtil.G6[0])
				}
			} else {
				imageView!!.setBackgroundColor(ColorUtil.G6[0])
			}
		}

		if (tempIsBgDark != isBgViewDark) {
			initMenuIcon()
		}
	}

	override fun onTouchEvent(event: MotionEvent): Boolean {
		// Consumes every touch whose raw screen position lies inside this view's measured bounds.
		return isTouchPointView(event.rawX, event.rawY)
	}

	private fun isTouchPointView(x: Float, y: Float): Boolean {
		val location = IntArray(2)
		getLocationOnScreen(location)
		val left = location[0]
		val top = location[1]
		val right = left + measuredWidth
		val bottom = top + measuredHeight
		// All four edges count as inside.
		return y >= top && y <= bottom && x >= left && x <= right
	}

	companion object {
		// 菜单按钮 tag 的基值, 高 16 位用于识别底部菜单
		private const val WEB_BOTTOM_MENU_BASE = 0x10000 * 1000

		/**
		 * Offsets stay below 0x10000, so the onClick mask still reduces each id to the base.
		 */
		private const val WEB_BOTTOM_MENU_BACK = WEB_BOTTOM_MENU_BASE + 1
		private const val WEB_BOTTOM_MENU_FORWARD = WEB_BOTTOM_MENU_BASE + 2
		private const val WEB_BOTTOM_MENU_HOME = WEB_BOTTOM_MENU_BASE + 4
		private const val WEB_BOTTOM_MENU_TABS = WEB_BOTTOM_MENU_BASE + 5
		private const val WEB_BOTTOM_MENU_MORE = WEB_BOTTOM_MENU_BASE + 6
		private const val WEB_BOTTOM_MENU_SEARCH = WEB_BOTTOM_MENU_BASE + 8
	}

}
