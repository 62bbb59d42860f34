/*
 * Shows a horizontal popup of text actions for the current tab's web view, driven by selection and
 * caret callbacks that the web view delivers through an extension client registered at
 * construction. Selection callbacks record the selected text and place the menu above the
 * selection rectangle, or below it when there is too little room. Paste callbacks do the same
 * around the caret. Both rebuild one reused popup dialog whose items depend on the select-all flag
 * and the text length. Item taps return through onPopItemSelected, which runs the matching web
 * view action and records an analytics event.
 */
package com.syrenor.spn.tab

import android.content.Context
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import android.widget.PopupWindow
import browser.privatebrowser.webbrowser.videodownloader.R
import com.syrenor.base.util.DensityUtil
import com.syrenor.spn.DottingUtil
import com.syrenor.spn.download.ui.utils.SaveWebPageUtil
import com.syrenor.spn.ui.HorizontalCustomPopupDialog
import com.syrenor.spn.ui.OnPopItemSelectListener
import com.sysatro.busy.Busy
import com.tx.webkit.WebView
import com.tx.webkit.extension.WebViewExtensionClient

class SelectionMenu(
        private val mContext: Context
) : PopupWindow.OnDismissListener, OnPopItemSelectListener {
    /**
     * Created lazily by resetMenuDialog and reused for both menu types, so it stays null until the
     * first menu is shown.
     */
    private var mSelPopupMenuDialog: HorizontalCustomPopupDialog? = null
    private var mSelectText: String? = null
    /**
     * The last computed position, together with isShowBelow, is kept so that select-all can show
     * the menu again at the same place.
     */
    internal var mMenuXPos = 0
    internal var mMenuYPos = 0
    internal var isShowBelow = false
    /**
     * Records which menu is showing, so that a hide callback for one menu type does not close the
     * other menu.
     */
    private var mMenuType = MENU_TYPE_SELECTION
    /**
     * True only while onPopItemSelected runs, so hide callbacks caused by the item's own action do
     * not dismiss the dialog mid-click.
     */
    private var mInClicking = false
    /**
     * Set by select-all and cleared by the clearSelection callback or clearStatus. While it is
     * set, the select-all, search and save items are left out, and the selection is kept after a
     * click.
     */
    private var mIsSelectedAll = false

    private val webViewExtensionClient: WebViewExtensionClient = object : WebViewExtensionClient() {
        override fun showSelectionMenu(
                view: WebView?,
                screenRect: Rect?,
                selectionText: String?
        ): Boolean {
            mSelectText = selectionText
            // A null selection returns true without showing any menu.
            if (mSelectText == null) {
                return true
            }

            val padding: Int = DensityUtil.dip2px(mContext, 6f)

            // The view bounds grown by the padding on every side. intersect clips screenRect to
            // this area in place and returns false when the selection lies fully outside the view,
            // in which case no menu is shown.
            val interVisibleRect = Rect(
                padding.unaryMinus(),
                padding.unaryMinus(),
                view!!.width + padding,
                view.height + padding
            )

            if (!screenRect!!.intersect(interVisibleRect))
                return true

            mMenuXPos = screenRect.left
            val height = mContext.resources.getDimension(R.dimen.horizontal_pop_item_height).toInt()
            // Example: with an item height of 48 and a selection top of 30, 30 - 48 = -18 is below
            // the padding, so the menu goes below at 30 + 48 = 78. With a top of 200 it sits at
            // 152 plus the padding.
            mMenuYPos = screenRect.top - height
            if (mMenuYPos < padding) {
                isShowBelow = true
                mMenuYPos = screenRect.top + height
            } else {
                isShowBelow = false
                mMenuYPos += padding
            }
            showPopupWindow(mMenuXPos, mMenuYPos, isShowBelow)
            mMenuType = MENU_TYPE_SELECTION
            return true
        }

        override fun hideSelectionMenu(view: WebView?) {
            dismissMenuDialog(MENU_TYPE_SELECTION)
        }

        override fun onSelectionChanged(view: WebView?, selectionText: String?) {
            mSelectText = selectionText
        }

        override fun clearSelection(view: WebView?) {
            mIsSelectedAll = false
        }

        override fun onShowPasteMenu(
            view: WebView?,
            caretRect: Rect,
            canSelectAll: Boolean,
            canPaste: Boolean
        ): Boolean {
            mMenuXPos = caretRect.left
            val height = mContext.resources.getDimension(R.dimen.horizontal_pop_item_height).toInt()
            val padding: Int = DensityUtil.dip2px(mContext, 6f)
            // Same placement rule as for a selection, except no padding is added when the menu
            // sits above.
            mMenuYPos = caretRect.top - height
            if (mMenuYPos < padding) {
                isShowBelow = true
                mMenuYPos = caretRect.top + height
            } else {
                isShowBelow = false
            }
            showPastePopupWindow(mMenuXPos, mMenuYPos, canSelectAll, isShowBelow)
            mMenuType = MENU_TYPE_PASTE
            return true
        }

        override fun onHidePasteMenu(view: WebView?) {
            dismissMenuDialog(MENU_TYPE_PASTE)
        }
    }

    init {
        // Without this registration none of the callbacks above would fire.
        TabController.addCurrWebViewExtensionClient(webViewExtensionClient)

    }

    override fun onDismiss() {
    }

    override fun onPopItemSelected(id: Int, extra: Any?) {
        // Returns early unless the current tab's node is a WebNode with a non-null web view.
        val tab = TabController.getCurrentTab()
        val node = tab?.curNode
        val webView = if(node is WebNode) {
            node.getWebView()
        }else return

        if (webView == null) {
            return
        }
        mInClicking = true
        if (id == SELECTION_SELECT_ALL) {
            mIsSelectedAll = true
            webView.webViewExtension.selectAll()
            if (mMenuType == MENU_TYPE_SELECTION) {
                // After 100 ms the selection menu is rebuilt with mIsSelectedAll set, so only the
                // copy and translate items remain. The paste menu is not shown again.
                Busy.postUi({ showPopupWindow(mMenuXPos, mMenuYPos, isShowBelow) }, 100)
            }
            DottingUtil.onEvent(mContext, "sdj_web_select_popup", "click", null, "select_all", null)
        } else if (id == SELECTION_COPY) {
            webView.webViewExtension.copySelected()
            clearStatus()
            DottingUtil.onEvent(mContext, "sdj_web_select_popup", "click", null, "copy", null)
        } else if (id == SELECTION_SEARCH) {
            // An empty selection skips the search, but the status is still cleared.
            if (!TextUtils.isEmpty(mSelectText)) {
                TabController.goSearch(mSelectText!!)
            }
            clearStatus()
            DottingUtil.onEvent(mContext, "sdj_web_select_popup", "click", null, "search", null)
        } else if (id == SELECTION_PASTE_OR_SHARE) {
            // In the selection menu this id only clears the status.
            if (mMenuType == MENU_TYPE_PASTE) {
                webView.webViewExtension.pasteClipboard()
                webView.webViewExtension.dismissTextHandles()
            }
            clearStatus()
        } else if (id == SELECTION_SAVE_PAGE) {
            // tab is non-null here because its node was found to be a WebNode.
            SaveWebPageUtil.onSavePage(mContext, tab!!)
            clearStatus()
            DottingUtil.onEvent(mContext, "sdj_web_select_popup", "click", null, "save_web", null)
        }

        if (!mIsSelectedAll) { //全选的情况下,不取消选中
            webView.webViewExtension.unSelect()
        }
        mInClicking = false
    }

    private fun showPopupWindow(xPos: Int, yPos: Int, showBelow: Boolean) {
        resetMenuDialog()
        // Relies on mSelectText being non-null, which showSelectionMenu checks before calling.
        val text: String = mSelectText!!

        // Example: a 36-character selection keeps the search and save items, while a 37-character
        // one drops them.
        val isShortText = text.length <= 36
        if (!mIsSelectedAll) {
            mSelPopupMenuDialog!!.addPopItem(com.syrenor.videoplayer.R.string.url_menu_item_copy_all, SELECTION_SELECT_ALL)
        }
        mSelPopupMenuDialog!!.addPopItem(com.syrenor.videoplayer.R.string.url_menu_item_copy_selected_text, SELECTION_COPY)
        if (!mIsSelectedAll && isShortText) {
            mSelPopupMenuDialog!!.addPopItem(com.syrenor.videoplayer.R.string.url_menu_item_search, SELECTION_SEARCH)
        }
        if (!mIsSelectedAll && isShortText) {
            val tab = TabController.getCurrentTab()
            if (tab != null && !tab.curUrl.startsWith("file://")) {
                mSelPopupMenuDialog!!.addPopItem(com.syrenor.videoplayer.R.string.contextmenu_save_page, SELECTION_SAVE_PAGE)
            }
        }

        // Translate is offered only when the selection has content other than whitespace.
        val trimmed: String? = mSelectText?.trim()
        if (!TextUtils.isEmpty(trimmed)) {
            mSelPopupMenuDialog!!.addPopItem(com.syrenor.videoplayer.R.string.url_menu_translate, SELECTION_TRANSLATE)
        }

        var tmpyPos = yPos
        // The popup opens only for non-empty text, but the show event is recorded either way.
        if (!TextUtils.isEmpty(mSelectText)) {
            // When the menu goes below, the position moves down by the content height, measured
            // unconstrained after the items are added.
            if (showBelow) {
                mSelPopupMenuDialog!!.contentView.measure(
                        View.MeasureSpec.UNSPECIFIED,
                        View.MeasureSpec.UNSPECIFIED
                )
                tmpyPos += mSelPopupMenuDialog!!.contentView.measuredHeight
            }
            mSelPopupMenuDialog!!.showPopupWindow(xPos, tmpyPos)
        }
        DottingUtil.onEvent(mContext, "sdj_web_select_popup", "show", null, null, null)

    }

    private fun showPastePopupWindow(xPos: Int, yPos: Int, canSelectAll: Boolean, showBelow: Boolean) {
        resetMenuDialog()
        if (canSelectAll) {
            mSelPopupMenuDialog!!.addPopItem(com.syrenor.videoplayer.R.string.url_menu_item_copy_all, SELECTION_SELECT_ALL)
        }
        mSelPopupMenuDialog!!.addPopItem(com.syrenor.videoplayer.R.string.url_menu_item_paste, SELECTION_PASTE_OR_SHARE)
        var tmpyPos = yPos
        if (showBelow) {
            mSelPopupMenuDialog!!.contentView.measure(
                    View.MeasureSpec.UNSPECIFIED,
                    View.MeasureSpec.UNSPECIFIED
            )
            tmpyPos += mSelPopupMenuDialog!!.contentView.measuredHeight
        }
        mSelPopupMenuDialog!!.showPopupWindow(xPos, tmpyPos)
    }

    /**
     * Keeps a single dialog whose listeners are attached once. On reuse it clears the items and
     * hides the dialog, so the caller can refill it and show it again.
     */
    private fun resetMenuDialog() {
        if (mSelPopupMenuDialog == null) {
            mSelPopupMenuDialog = HorizontalCustomPopupDialog(mContext)
            mSelPopupMenuDialog!!.setOnItemSelectListener(this)
            mSelPopupMenuDialog!!.setOnDismissListener(this)
        } else {
            mSelPopupMenuDialog!!.removeAllItem()
            if (mSelPopupMenuDialog!!.isShowing) {
                mSelPopupMenuDialog!!.dismiss()
            }
        }
    }

    private fun dismissMenuDialog(menuType: Int) {
        if (mSelPopupMenuDialog != null) {
            // Skipped while a click is being handled or when the hide is for the other menu type.
            if (mSelPopupMenuDialog!!.isShowing && menuType == mMenuType && !mInClicking) {
                mSelPopupMenuDialog!!.dismiss()
            }
        }
    }

    private fun clearStatus() {
        // Resets only the select-all flag. The position and menu type are kept.
        mIsSelectedAll = false
    }

    companion object {
        /**
         * Item ids passed to addPopItem and returned as the id in onPopItemSelected.
         */
        private const val SELECTION_PASTE_OR_SHARE = 0
        private const val SELECTION_COPY = 3
        private const val SELECTION_SELECT_ALL = 4
        private const val SELECTION_SEARCH = 8
        private const val SELECTION_SAVE_PAGE = 2
        private const val SELECTION_TRANSLATE = 9

        /**
         * Values of mMenuType that are compared in dismissMenuDialog and onPopItemSelected.
         */
        private const val MENU_TYPE_SELECTION = 0
        private const val MENU_TYPE_PASTE = 1
    }
}
