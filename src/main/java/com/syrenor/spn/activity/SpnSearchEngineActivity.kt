/*
 * Lets the user pick one of ten search engines from a list of check rows, with a single row
 * checked to show the current choice. onCreate sets the layout, routes every row's clicks to this
 * activity and applies the theme. onResume reloads the current type from SearchEngineManager and
 * redraws the checks. A click on an unchecked row updates mCurrentType, redraws through
 * updateUIBySearchEngine and then passes the type to MainPreference. mCurrentType is the state
 * these steps share.
 */
package com.syrenor.spn.activity

import android.os.Bundle
import android.view.View
import android.view.View.OnClickListener
import com.syrenor.base.util.ColorUtil
import com.syrenor.spn.TxActivity
import com.syrenor.spn.locationbar.SearchEngineManager
import com.syrenor.spn.locationbar.SearchEngineManager.Type
import com.syrenor.spn.settings.MainPreference
import com.syrenor.spn.ui.CommonCheckItemView
import com.syrenor.spn.ui.TitleLayout

/**
 * One listener serves all ten engine rows, so onClick tells them apart only by view id.
 */
class SpnSearchEngineActivity : TxActivity(), OnClickListener {
	/**
	 * Seeded at construction, but onResume overwrites it before the user can click, so the checks
	 * shown come from the value read there.
	 */
	private var mCurrentType = SearchEngineManager.curType

	// The views of activity_setting_search_engine, looked up once the layout is set.
	private val title_bar by lazy { findViewById<TitleLayout>(browser.privatebrowser.webbrowser.videodownloader.R.id.title_bar) }
	private val search_engine_qihoo_view by lazy { findViewById<CommonCheckItemView>(browser.privatebrowser.webbrowser.videodownloader.R.id.search_engine_qihoo_view) }
	private val search_engine_youtube_view by lazy { findViewById<CommonCheckItemView>(browser.privatebrowser.webbrowser.videodownloader.R.id.search_engine_youtube_view) }
	private val search_engine_baidu_view by lazy { findViewById<CommonCheckItemView>(browser.privatebrowser.webbrowser.videodownloader.R.id.search_engine_baidu_view) }
	private val search_engine_google_view by lazy { findViewById<CommonCheckItemView>(browser.privatebrowser.webbrowser.videodownloader.R.id.search_engine_google_view) }
	private val search_engine_yahoo_view by lazy { findViewById<CommonCheckItemView>(browser.privatebrowser.webbrowser.videodownloader.R.id.search_engine_yahoo_view) }
	private val search_engine_wiki_view by lazy { findViewById<CommonCheckItemView>(browser.privatebrowser.webbrowser.videodownloader.R.id.search_engine_wiki_view) }
	private val search_engine_bing_view by lazy { findViewById<CommonCheckItemView>(browser.privatebrowser.webbrowser.videodownloader.R.id.search_engine_bing_view) }
	private val search_engine_shenma_view by lazy { findViewById<CommonCheckItemView>(browser.privatebrowser.webbrowser.videodownloader.R.id.search_engine_shenma_view) }
	private val search_engine_twitter_view by lazy { findViewById<CommonCheckItemView>(browser.privatebrowser.webbrowser.videodownloader.R.id.search_engine_twitter_view) }
	private val search_engine_duckduckgo_view by lazy { findViewById<CommonCheckItemView>(browser.privatebrowser.webbrowser.videodownloader.R.id.search_engine_duckduckgo_view) }
	/**
	 * Root view whose background initTheme tints.
	 */
	private val content by lazy { findViewById<View>(browser.privatebrowser.webbrowser.videodownloader.R.id.content) }

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Must run before any lazy view is touched, because each lazy delegate calls findViewById
		// on first access and needs the layout in place.
		setContentView(browser.privatebrowser.webbrowser.videodownloader.R.layout.activity_setting_search_engine)

		(title_bar as TitleLayout).setTitle(resources.getString(com.syrenor.videoplayer.R.string.url_select_engine))

		// Back in the title bar just closes the screen; a choice is already stored by the time its
		// row's click has been handled.
		title_bar.setBackClickListener { finish() }
		
		// No row is checked here; onResume runs after onCreate and sets the first visible check to
		// the current engine.
		search_engine_qihoo_view.setOnClickListener(this)
		search_engine_youtube_view.setOnClickListener(this)
		search_engine_baidu_view.setOnClickListener(this)
		search_engine_google_view.setOnClickListener(this)
		search_engine_yahoo_view.setOnClickListener(this)
		search_engine_wiki_view.setOnClickListener(this)
		search_engine_bing_view.setOnClickListener(this)
		search_engine_shenma_view.setOnClickListener(this)
		search_engine_twitter_view.setOnClickListener(this)
		search_engine_duckduckgo_view.setOnClickListener(this)

		initTheme()
	}

	/**
	 * Each row branch returns early when its row is already checked, so tapping the selected
	 * engine neither redraws nor stores again. For example, with Google checked, tapping Bing sets
	 * Type.Bing, clears all rows, checks Bing and stores Bing.
	 */
	override fun onClick(v: View) {

		when (v.id) {
			// This id and any id not listed skip the assignment and fall through to redraw and
			// store the unchanged mCurrentType.
			browser.privatebrowser.webbrowser.videodownloader.R.id.title_layout_back_bg -> {
				finish()
			}
			browser.privatebrowser.webbrowser.videodownloader.R.id.search_engine_baidu_view -> {
				if (search_engine_baidu_view.checkState) return
				mCurrentType = Type.BaiDu
			}
			browser.privatebrowser.webbrowser.videodownloader.R.id.search_engine_bing_view -> {
				if (search_engine_bing_view.checkState) return
				mCurrentType = Type.Bing
			}

			browser.privatebrowser.webbrowser.videodownloader.R.id.search_engine_duckduckgo_view -> {
				if (search_engine_duckduckgo_view.checkState) return
				mCurrentType = Type.DuckDuckGo
			}
			browser.privatebrowser.webbrowser.videodownloader.R.id.search_engine_google_view -> {
				if (search_engine_google_view.checkState) return
				mCurrentType = Type.Google
			}
			browser.privatebrowser.webbrowser.videodownloader.R.id.search_engine_qihoo_view -> {
				if (search_engine_qihoo_view.checkState) return
				// The qihoo row maps to Type.So, which the So branch of updateUIBySearchEngine
				// maps back to the same row.
				mCurrentType = Type.So
			}
			browser.privatebrowser.webbrowser.videodownloader.R.id.search_engine_shenma_view -> {
				if (search_engine_shenma_view.checkState) return
				mCurrentType = Type.ShenMa
			}
			browser.privatebrowser.webbrowser.videodownloader.R.id.search_engine_twitter_view -> {
				if (search_engine_twitter_view.checkState) return
				mCurrentType = Type.Twitter
			}
			browser.privatebrowser.webbrowser.videodownloader.R.id.search_engine_wiki_view -> {
				if (search_engine_wiki_view.checkState) return
				mCurrentType = Type.Wiki
			}
			browser.privatebrowser.webbrowser.videodownloader.R.id.search_engine_yahoo_view -> {
				if (search_engine_yahoo_view.checkState) return
				mCurrentType = Type.Yahoo
			}
			browser.privatebrowser.webbrowser.videodownloader.R.id.search_engine_youtube_view -> {
				if (search_engine_youtube_view.checkState) return
				mCurrentType = Type.YouTube
			}
		}
		// Redraw first from the new value, then hand it to MainPreference.setSearchEngineType.
		updateUIBySearchEngine(mCurrentType)
		MainPreference.setSearchEngineType(mCurrentType)
	}

	/**
	 * Every branch clears all ten rows before showing and checking one, so each call leaves
	 * exactly one row checked. The type-to-row mapping here must mirror the one in onClick, or a
	 * click would check a different row than the one tapped.
	 */
	private fun updateUIBySearchEngine(type: Type) {

		when (type) {
			Type.DuckDuckGo -> {
				resetCheckState()
				search_engine_duckduckgo_view.setCheckVisibility(View.VISIBLE)
				search_engine_duckduckgo_view.checkState = true
			}
			Type.So -> {
				resetCheckState()
				search_engine_qihoo_view.setCheckVisibility(View.VISIBLE)
				search_engine_qihoo_view.checkState = true
			}

			Type.BaiDu -> {

				resetCheckState()
				search_engine_baidu_view.setCheckVisibility(View.VISIBLE)
				search_engine_baidu_view.checkState = true
			}
			Type.Google -> {

				resetCheckState()
				search_engine_google_view.setCheckVisibility(View.VISIBLE)
				search_engine_google_view.checkState = true
			}
			Type.Yahoo -> {

				resetCheckState()
				search_engine_yahoo_view.setCheckVisibility(View.VISIBLE)
				search_engine_yahoo_view.checkState = true
			}
			Type.Wiki -> {
				resetCheckState()
				search_engine_wiki_view.setCheckVisibility(View.VISIBLE)
				search_engine_wiki_view.checkState = true
			}
			Type.Bing -> {

				resetCheckState()
				search_engine_bing_view.setCheckVisibility(View.VISIBLE)
				search_engine_bing_view.checkState = true
			}
			Type.ShenMa -> {

				resetCheckState()
				search_engine_shenma_view.setCheckVisibility(View.VISIBLE)
				search_engine_shenma_view.checkState = true
			}
			Type.Twitter -> {
				resetCheckState()
				search_engine_twitter_view.setCheckVisibility(View.VISIBLE)
				search_engine_twitter_view.checkState = true
			}
			Type.YouTube -> {
				resetCheckState()
				search_engine_youtube_view.setCheckVisibility(View.VISIBLE)
				search_engine_youtube_view.checkState = true
			}
		}
	}

	/**
	 * Clears the check flag on all ten rows. Each caller sets one row back right after.
	 */
	private fun resetCheckState() {
		search_engine_duckduckgo_view.checkState = false
		search_engine_qihoo_view.checkState = false
		search_engine_baidu_view.checkState = false
		search_engine_google_view.checkState = false
		search_engine_yahoo_view.checkState = false
		search_engine_wiki_view.checkState = false
		search_engine_bing_view.checkState = false
		search_engine_shenma_view.checkState = false
		search_engine_twitter_view.checkState = false
		search_engine_youtube_view.checkState = false
	}

	/**
	 * Runs once from onCreate, after the layout is set, so every lazy row it passes resolves to a
	 * real view.
	 */
	private fun initTheme() {
		updateCheckItemsTheme(search_engine_duckduckgo_view, search_engine_youtube_view, search_engine_qihoo_view, search_engine_baidu_view, search_engine_google_view, search_engine_bing_view, search_engine_shenma_view, search_engine_yahoo_view,search_engine_twitter_view,search_engine_wiki_view)
		// Uses the first entry of ColorUtil.G6 as the page background.
		content.setBackgroundColor(ColorUtil.G6[0])
	}

	/**
	 * The try wraps the whole loop, so an exception from one row's onThemeChanged is printed and
	 * stops the loop. Rows after the failing one keep their old theme.
	 */
	private fun updateCheckItemsTheme(vararg views: CommonCheckItemView) {
		try {
			for (view in views) {
				view.onThemeChanged()
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}

	}

	/**
	 * Rereads SearchEngineManager.curType on every return to the screen, so the checks match what
	 * the manager holds now, then redraws from that value.
	 */
	override fun onResume() {
		super.onResume()
		mCurrentType = SearchEngineManager.curType
		updateUIBySearchEngine(mCurrentType)
	}

	companion object {
		private val REQUEST_CODE_EDIT = 61

	}

}
