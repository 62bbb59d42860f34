package com.syrenor.spn.home

import android.content.Intent
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.syrenor.base.util.DensityUtil
import com.syrenor.spn.BrowserUtil
import com.syrenor.spn.MainActivity
import com.syrenor.spn.ui.BasePopupMenu

/**
 * The browser's main menu, opened from the bottom bar: history, bookmarks, downloaded files,
 * settings and exit. The screens are started by name, as they come after the browser screen.
 */
class HomePopupMenu(private val activity: MainActivity) : BasePopupMenu(activity) {

    /** Language of the page shown when the menu opened. */
    private var mWebPageLang: String = ""

    fun setWebPageLang(lang: String) {
        mWebPageLang = lang
    }

    /** Opens the menu unless it is already showing (the tag names the request, for logs). */
    fun showOnce(tag: String) {
        // A second request while the menu shows is ignored.
        if (!isShowing) {
            show()
        }
    }

    fun dismissDialog() {
        hide(false)
    }

    override fun attachMenuView(viewGroup: ViewGroup) {
        val list = LinearLayout(activity)
        list.orientation = LinearLayout.VERTICAL
        addItem(list, com.download.ytb.start.R.string.home_menu_history) {
            startByName("com.syrenor.spn.history.HistoryActivity")
        }
        addItem(list, com.download.ytb.start.R.string.home_menu_bookmarks) {
            startByName("com.syrenor.spn.bookmark.BookmarkFolderActivity")
        }
        addItem(list, com.download.ytb.start.R.string.home_menu_my_files) {
            BrowserUtil.openMyFileActivity(activity)
        }
        addItem(list, com.syrenor.videoplayer.R.string.home_menu_setting) {
            startByName("com.syrenor.spn.activity.SpnSettingActivity")
        }
        addItem(list, com.download.ytb.start.R.string.home_menu_exit) {
            BrowserUtil.exitAPP()
        }
        viewGroup.addView(list, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    private fun addItem(list: LinearLayout, textRes: Int, action: () -> Unit) {
        val item = TextView(activity)
        item.setText(textRes)
        item.gravity = Gravity.CENTER_VERTICAL
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
        // Each row has 16dp side padding and is 48dp high.
        val padding = DensityUtil.dip2px(activity, 16f)
        item.setPadding(padding, 0, padding, 0)
        // The menu is hidden before the action, so it is gone before a new screen opens or the app
        // exits.
        item.setOnClickListener {
            hide(false)
            action()
        }
        list.addView(item, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            DensityUtil.dip2px(activity, 48f)))
    }

    private fun startByName(className: String) {
        // The name is resolved in this app's package; the screen must be declared there or the
        // start fails.
        activity.startActivity(Intent().setClassName(activity, className))
    }
}
