/*
 * Shows saved search history as a vertical list in a RecyclerView, filled by a DAO query observer
 * that is registered each time the view attaches to a window. The observer loads the 20 newest
 * saved entries by updateDate, may put a clipboard URL entry at the top, and prunes older stored
 * rows once the shown list reaches 20. Whenever there is data, the adapter adds a clear-history
 * row after the entries; tapping it asks for confirmation and then deletes every stored entry.
 * Tapping an entry opens a URL or word search, and long-pressing a stored entry offers a delete
 * popup. The background turns translucent when the list is empty.
 */
package com.syrenor.spn.home

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syrenor.base.util.DensityUtil
import com.syrenor.dao.DaoUtils
import com.syrenor.dao.gen.SearchWordModel
import com.syrenor.dao.gen.SearchWordModelDao
import com.syrenor.spn.DottingUtil
import com.syrenor.spn.Global
import us.zaltemex.common.utils.SystemUtils
import com.syrenor.spn.UrlUtils
import com.syrenor.spn.history.HistoryManager
import com.syrenor.spn.settings.MainPreference
import com.syrenor.spn.tab.TabController
import com.syrenor.spn.ui.CustomDialog
import com.syrenor.spn.ui.CustomPopupDialog
import com.syrenor.spn.ui.OnPopItemSelectListener
import com.syrenor.videoplayer.R
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.vinci.Vinci

class SearchPagerHistory(val context: Context) {

    /**
     * The view callers place in their layout. Its attach event starts loading, and both the
     * observer and the clear-all chain are bound to its lifecycle with Detached registered as the
     * destroy event.
     */
    val rootRv = RecyclerView(context)

    /**
     * Rows in display order, without the clear row. Index 0 may hold a clipboard entry that is
     * built in memory and never stored through the DAO.
     */
    private val mSearchHisData = ArrayList<SearchWordModel>()
    private val mHistoryAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun getItemViewType(position: Int): Int {
            // The last position is always the clear row. For example, 3 entries give an itemCount
            // of 4, and position 3 is type 1.
            return if (position == itemCount - 1) 1 else 0
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 1) {
                ClearItem(TextView(context))
            } else {
                HistoryHolder.create(context)
            }
        }

        // Returns zero for no entries, so the clear row never shows on its own.
        override fun getItemCount() =
                if (mSearchHisData.isEmpty()) {
                    0
                } else {
                    mSearchHisData.size + 1
                }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is ClearItem) {
                // If the only entry is the clipboard one, nothing stored is left to clear, so the
                // clear row is hidden rather than removed. This keeps the itemCount arithmetic
                // unchanged.
                if (mSearchHisData.size == 1 && mSearchHisData[0].isClipData) {
                    holder.root.visibility = View.GONE
                } else {
                    holder.root.visibility = View.VISIBLE
                }
                holder.root.setOnClickListener {
                    DottingUtil.onEvent("sdj_searchpage", "click", "deletehistory", null)
                    val dialog = CustomDialog(context)
                    dialog.setTitle(R.string.clear_history_record)
                    dialog.setCancelable(false)
                    dialog.setPositiveButton(R.string.clear_history,
                            Color.parseColor("#aa00ff")) {
                        DottingUtil.onEvent("sdj_searchpage", "click", "delete_confirm", null)
                        dialog.dismiss()
                        // Resetting the remembered clipboard text lets the same clipboard URL be
                        // offered again on the next full reload, because the observer skips text
                        // equal to the saved value.
                        MainPreference.setLastClipboardText("")
                        // After the delete, the map block empties the local list, refreshes the
                        // adapter and sets the empty background. The chain is tied to the dialog's
                        // context and to rootRv, with detach registered as the destroy event.
                        DaoUtils.getSpnSession().searchWordModelDao.cnDeleteAll()
                                .map {
                                    mSearchHisData.clear()
                                    notifyDataSetChanged()
                                    setBgColor(mSearchHisData.isEmpty())
                                }
                                .onLifecycle(Lifecycle().with(dialog.context).with(rootRv)
                                        .addDestroy(Lifecycle.ViewEvent.Detached))
                                .onMain()
                                .param(null)
                    }
                    dialog.setNegativeButton(R.string.cancel) {
                        dialog.dismiss()
                    }
                    dialog.show()
                }
            } else if (holder is HistoryHolder) {
                // The position indexes the data list directly, which works because the clear row
                // is always last, so every history position is below the list size.
                holder.bindData(mSearchHisData[position])
            }
        }
    }

    private fun createObserver(): SearchWordModelDao.QueryObserver {
        val observer = object : SearchWordModelDao.QueryObserver() {
            override fun changed(added: List<SearchWordModel>, updated: List<SearchWordModel>, removed: List<SearchWordModel>) {
                val allData = this.allData

                // Fast path for one removal with nothing added or updated: only that row is
                // removed, with animation. indexOf copes with the offset a clipboard entry adds,
                // and a row it can't find is ignored. When the last stored row is removed, allData
                // is empty, so the full reload path runs instead.
                if (mSearchHisData.isNotEmpty() && allData.isNotEmpty() && added.isEmpty() && updated.isEmpty() && removed.size == 1) {
                    val index = mSearchHisData.indexOf(removed[0])
                    if (index >= 0) {
                        mSearchHisData.removeAt(index)
                        mHistoryAdapter.notifyItemRemoved(index)
                    }
                } else {
                    mSearchHisData.clear()
                    mSearchHisData.addAll(allData)
                    // The clipboard entry is added only for a network URL that differs from the
                    // last recorded clipboard text. Saving it straight away means each distinct
                    // clipboard value is offered in just one reload.
                    val clipData = SystemUtils.getClipboardString(context)
                    if (!clipData.isNullOrEmpty() && UrlUtils.isNetUrl(clipData)
                            && MainPreference.getLastClipboardText() != clipData) {
                        val clipSearchModel = SearchWordModel()
                        clipSearchModel.title = clipData
                        clipSearchModel.url = clipData
                        clipSearchModel.type = SearchWordModel.Type.Url
                        clipSearchModel.isClipData = true
                        mSearchHisData.add(0, clipSearchModel)
                        MainPreference.setLastClipboardText(clipData)
                    }

                    mHistoryAdapter.notifyDataSetChanged()
                    setBgColor(mSearchHisData.isEmpty())

                    // Drop stored entries older than the oldest one shown
                    if (mSearchHisData.size == 20) {
                        val updateDate = mSearchHisData[mSearchHisData.lastIndex].updateDate
                        DaoUtils.getSpnSession().searchWordModelDao.queryBuilder()
                                .where(SearchWordModelDao.Properties.updateDate.lt(updateDate))
                                .cnList()
                                .map(DaoUtils.getSpnSession().searchWordModelDao.cnDeleteInTx())
                                .param(null)
                    }

                }

            }

            // Newest first by updateDate, capped at 20 rows. That cap is the size the pruning
            // check compares against.
            override fun initQuery() =
                    DaoUtils.getSpnSession().searchWordModelDao.queryBuilder()
                            .orderDesc(SearchWordModelDao.Properties.updateDate)
                            .limit(20)
                            .cnList()
        }
        // Set up before it is returned and added to the DAO, so the settings apply from the first
        // callback. Its lifecycle ends with rootRv's Detached event.
        observer.onMain()
        observer.onLifecycle(Lifecycle().with(context).with(rootRv).addDestroy(Lifecycle.ViewEvent.Detached))
        return observer
    }

    init {
        rootRv.apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = mHistoryAdapter
            addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                override fun onViewAttachedToWindow(v: View) {
                    // Each attach clears the list and registers a fresh observer, and the detach
                    // callback does nothing itself. The previous observer's end rests on the
                    // Detached lifecycle set in createObserver.
                    addQueryObserver()
                }

                override fun onViewDetachedFromWindow(v: View) {}
            })
        }
    }

    private fun addQueryObserver() {
        mSearchHisData.clear()
        // The adapter is told before the early return, so with the preference off the shown rows
        // go too and the list stays empty until the next attach with the preference on.
        mHistoryAdapter.notifyDataSetChanged()
        if (!MainPreference.getSearchHistory()) return

        DaoUtils.getSpnSession().searchWordModelDao.addObserver(createObserver())
    }

    /**
     * 0xCC alpha gives roughly 80% opaque white for an empty list, and fully opaque white
     * otherwise.
     */
    internal fun setBgColor(empty: Boolean) {
        if (empty) {
            rootRv.setBackgroundColor(0xCCFFFFFF.toInt())
        } else {
            rootRv.setBackgroundColor(0xFFFFFFFF.toInt())
        }
    }

    /**
     * Row for one saved or clipboard entry. bindData holds the model that the click and long-click
     * handlers act on, and it stays null until the first bind.
     */
    private class HistoryHolder(val root: View) : RecyclerView.ViewHolder(root) {
        var bindData: SearchWordModel? = null
            private set

        private val icon: ImageView
        private val titleTv: TextView
        private val urlTv: TextView

        init {
            root.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(root.context, 60f))
            icon = root.findViewById(com.download.ytb.start.R.id.search_pager_history_item_icon)
            titleTv = root.findViewById(com.download.ytb.start.R.id.search_pager_history_item_title)
            urlTv = root.findViewById(com.download.ytb.start.R.id.search_pager_history_item_url)
            root.setOnClickListener {
                // URL entries open through goSearchUrl, and the analytics label tells clipboard
                // links from stored URLs. Word entries re-run the search through goSearchWord and
                // log the current engine type.
                bindData?.let {
                    when (it.type) {
                        SearchWordModel.Type.Url -> {
                            if (it.isClipData) {
                                DottingUtil.onEvent(Global.getTopActivity(), "sdj_searchpage", "click", "searchpage", "copylink")
                            } else {
                                DottingUtil.onEvent(Global.getTopActivity(), "sdj_searchpage", "click", "searchpage", "urlhistory")
                            }
                            TabController.goSearchUrl(it.url, it.title)
                        }
                        SearchWordModel.Type.Word -> {
                            DottingUtil.onEvent(Global.getTopActivity(), "sdj_searchpage", "click", "searchpage", "history", MainPreference.getSearchEngineType().name)
                            TabController.goSearchWord(it.title)
                        }
                    }
                }

            }
            root.setOnLongClickListener {
                // Clipboard entries map to null, so the apply block is skipped, no popup appears
                // and the listener returns false. Stored entries show the delete popup and consume
                // the event.
                bindData?.let {
                    if (it.isClipData) {
                        return@let null
                    } else {
                        return@let it
                    }
                }?.apply {
                    val context = root.context
                    showDeletePop(context, root, this)
                    return@setOnLongClickListener true
                }

                false
            }
        }

        fun bindData(data: SearchWordModel) {
            bindData = data
            // Holders are recycled, and a word entry without a URL hides this line, so every bind
            // first makes it visible again.
            urlTv.visibility = View.VISIBLE
            if (data.type == SearchWordModel.Type.Url) {
                val iconResId = if (data.isClipData) browser.privatebrowser.webbrowser.videodownloader.R.drawable.abc_clipboard else browser.privatebrowser.webbrowser.videodownloader.R.drawable.abc_search_web_d
                // With an empty title, the URL fills both lines. A clipboard entry with a title
                // shows a fixed string in place of its title.
                if (data.title.isEmpty()) {
                    titleTv.text = data.url
                    urlTv.text = data.url
                } else {
                    titleTv.text = if (data.isClipData) {
                        root.resources.getString(R.string.open_link_in_clipboard)
                    } else {
                        data.title
                    }
                    urlTv.text = data.url
                }

                val loader: (String) -> Bitmap? = {
                    val url = {
                        if (!it.startsWith("http")) {
                            "https://$it"
                        } else {
                            it
                        }
                    }.invoke()
                    HistoryManager.getHistoryBitmap(url, true)
                }
                val icUrl = UrlUtils.getHostDefaultIconUrl(if (data.url.startsWith("http")) data.url else "https://" + data.url)
                Vinci.load(icUrl).preResourceId(iconResId).store().into(icon)
            } else if (data.type == SearchWordModel.Type.Word) {
                titleTv.text = data.title
                // Word entries without a URL hide the second line and show the search-bar icon.
                if (data.url.isEmpty()) {
                    urlTv.visibility = View.GONE
                    Vinci.load(null).preResourceId(browser.privatebrowser.webbrowser.videodownloader.R.drawable.abc_searchbar_search).into(icon)
                } else {
                    urlTv.text = data.url
                }
            }
        }

        companion object {
            fun create(context: Context): HistoryHolder {
                val layout = LayoutInflater.from(context).inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.search_pager_history_item, null)
                return HistoryHolder(layout)
            }
        }

        private fun showDeletePop(context: Context, anchor: View, model: SearchWordModel) {
            val popDialog = CustomPopupDialog(context, DensityUtil.dip2px(context, 160f))
            popDialog.addPopItem(R.string.delete, 1)
            popDialog.setOnItemSelectListener(object : OnPopItemSelectListener {
                override fun onPopItemSelected(index: Int, item: Any?) {
                    // This handler only deletes the model and leaves the shown list alone. The row
                    // disappears only if the DAO observer reports the removal.
                    model.cnDelete()
                }
            })

            val location = IntArray(2)
            anchor.getLocationInWindow(location)
            val textMarginEnd = DensityUtil.dip2px(context, 15f)
            // The popup is 160dp wide and placed at the anchor width minus 174dp, so it sits about
            // 14dp from the right edge. Its top is the anchor's window y plus 15dp. With a
            // 1080px-wide anchor at density 3, x is 1080 - 522 = 558.
            popDialog.showPopupWindowAtLocation(anchor.width - DensityUtil.dip2px(context, 174f), location[1] + textMarginEnd)
        }
    }

    /**
     * A plain TextView 48dp tall with centred grey text. The adapter sets its click behaviour and
     * visibility on each bind.
     */
    private class ClearItem(val root: TextView) : RecyclerView.ViewHolder(root) {
        init {
            root.apply {
                setTextColor(0xFF666666.toInt())
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 48f))
                gravity = Gravity.CENTER
                text = resources.getString(R.string.clear_history_record)
            }
        }
    }


    /**
     * A list holding only a clipboard entry counts as non-empty here.
     */
    internal fun isEmptyData(): Boolean {
        return mSearchHisData.isEmpty()
    }

    companion object

}
