package com.syrenor.spn.home

import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.syrenor.spn.TxActivity
import com.syrenor.spn.locationbar.UrlBarLayout
import com.syrenor.spn.tab.TabController

/**
 * The search page laid over the browser: an editable search bar, the search history under it while
 * the bar is empty, and suggestions for the typed words otherwise. Enter (or the bar's search icon)
 * opens the address or searches the words with the chosen engine; a blank entry does nothing.
 */
class SearchPager(activity: TxActivity) : LinearLayout(activity) {

    val statusBarView: View = View(activity)
    val urlBarLayout: UrlBarLayout = UrlBarLayout(activity, null)
    val contentLayout: FrameLayout = FrameLayout(activity)

    private val mHistory = SearchPagerHistory(activity)
    private val mSuggest = SearchPagerSuggest(activity)
    private var mHomeRoot: HomeRoot? = null

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.WHITE)
        // The page takes every touch, so nothing under it reacts while it shows.
        isClickable = true
        // The status bar space starts with no height, so it takes no room until a height is set on
        // it.
        addView(statusBarView, LayoutParams(LayoutParams.MATCH_PARENT, 0))
        urlBarLayout.curShowType = UrlBarLayout.Type.Search
        addView(urlBarLayout)
        addView(contentLayout, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        contentLayout.addView(mHistory.rootRv, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        contentLayout.addView(mSuggest.getRootRv(), FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        // History shows first, for the empty bar; the watcher below swaps the two lists as the
        // text changes.
        mSuggest.getRootRv().visibility = View.GONE
        // The arrow of a suggestion puts it into the bar, to be completed before searching.
        mSuggest.arriveCall = { setSearchText(it) }

        urlBarLayout.inUrlEt.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                // Trimmed, so spaces alone count as empty and bring the history back. Suggestions
                // are still asked for an empty word.
                val word = s?.toString()?.trim() ?: ""
                mSuggest.requestSug(word, true)
                mSuggest.getRootRv().visibility = if (word.isEmpty()) View.GONE else View.VISIBLE
                mHistory.rootRv.visibility = if (word.isEmpty()) View.VISIBLE else View.GONE
            }
        })
        // The go, search or done action, or a hardware Enter on key down, searches. Enter's key up
        // and other actions are left to the field.
        urlBarLayout.inUrlEt.setOnEditorActionListener { _, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_GO || actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_DONE
                || (event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN)) {
                goSearch()
                true
            } else {
                false
            }
        }
        urlBarLayout.inRightIcon.setOnClickListener { goSearch() }
    }

    fun setHomeRoot(homeRoot: HomeRoot) {
        mHomeRoot = homeRoot
    }

    fun setSearchText(text: String) {
        urlBarLayout.inUrlEt.setText(text)
        // The cursor goes to the end, so typing goes on after the text put in.
        urlBarLayout.inUrlEt.setSelection(text.length)
    }

    private fun goSearch() {
        val input = urlBarLayout.inUrlEt.text?.toString()?.trim() ?: ""
        if (input.isEmpty()) return
        TabController.goSearch(input)
        // With no home root set, the search still runs but the page stays shown.
        mHomeRoot?.hideSearchPager()
    }
}
