/*
 * Shows the browsing history as a newest-first list fed by a database query observer, with a
 * search mode and a multi-select edit mode. The main observer redraws rows as the history table
 * changes and raises its row limit step by step. While the user searches, a second observer runs a
 * title-or-url LIKE query, and its results replace the list. All list updates go through setData
 * or notifySingleChange, which keep mData, the checked set and the edit-mode bar in step before
 * notifying the adapter. Selected rows can be deleted or opened as new tabs.
 */
package com.syrenor.spn.history

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import browser.privatebrowser.webbrowser.videodownloader.R

import com.syrenor.base.util.DensityUtil
import com.syrenor.base.util.InputMethodManagerUtil
import com.syrenor.base.util.StringUtil
import com.syrenor.base.util.TimeUtils
import com.syrenor.dao.DaoUtils
import com.syrenor.dao.gen.HistoryModel
import com.syrenor.dao.gen.HistoryModelDao
import com.syrenor.spn.BrowserUtil
import com.syrenor.spn.TxActivity
import com.syrenor.spn.activity.SpnClearTraceActivity
import com.syrenor.spn.locationbar.customedittext.CustomEditText
import com.syrenor.spn.tab.TabController
import com.syrenor.spn.ui.CustomPopupDialog
import com.sysatro.call.lifecycle
import com.sysatro.chain.Chain
import com.sysatro.cndao.query.QueryBuilder
import com.sysatro.lifecycle.Lifecycle

import java.util.Locale

import kotlin.math.max

class HistoryActivity : TxActivity() {
    /**
     * Action id given to the popup menu item and matched again in its select listener.
     */
    val ACTION_NEW_TAB = 1
    private var mFromFlag: String? = null
    private var mRecycleView: RecyclerView? = null
    var editorMode = false
    var searchMode = false

    private var isShowSearchData: Boolean = false

    /**
     * Rows checked in edit mode, matched by HistoryModel equality; click handlers and setData
     * enter edit mode while it is non-empty and leave it when it empties.
     */
    val mCheckSet: HashSet<HistoryModel> = HashSet()

    /**
     * Rows shown by the adapter; the first entry may be a placeholder whose title is
     * CLEAR_DATA_ACTION_ITEM, which getItemViewType turns into a ClearItemHolder row.
     */
    val mData = ArrayList<HistoryModel>()
    private val mAdapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == 0) {
                // The holder asks back whether its model is checked, so its check state comes from
                // mCheckSet each time it is bound.
                val holder = HistoryItemHolder.create(this@HistoryActivity)
                holder.setChecked { model ->
                    mCheckSet.contains(model)
                }
                holder.rootView.setOnClickListener {
                    holder.model?.apply {
                        // adapterPosition can be -1 while the row is being removed or laid out;
                        // the range check below skips the redraw in that case.
                        val position = holder.adapterPosition
                        if (editorMode) {
                            if (mCheckSet.contains(this)) {
                                mCheckSet.remove(this)
                            } else {
                                mCheckSet.add(this)
                            }
                            val itemCount = itemCount
                            if (position in 0 until itemCount) {
                                notifyItemChanged(position)
                            }
                            // Checking the first row enters edit mode, and each later toggle
                            // refreshes the count title; unchecking the last row leaves edit mode.
                            if (mCheckSet.isNotEmpty()) {
                                entryAndRefreshEditMode()
                            } else {
                                quitEditMode()
                            }
                        } else {
                            startWeb(url)
                        }
                    }
                }
                // Long press toggles the check even outside edit mode, so it is how edit mode is
                // entered; it returns false, not consuming the press, when the holder has no
                // model.
                holder.rootView.setOnLongClickListener {
                    holder.model?.run {
                        val position = holder.adapterPosition
                        if (mCheckSet.contains(this)) {
                            mCheckSet.remove(this)
                        } else {
                            mCheckSet.add(this)
                        }
                        val itemCount = itemCount
                        if (position in 0 until itemCount) {
                            notifyItemChanged(position)
                        }
                        if (mCheckSet.isNotEmpty()) {
                            entryAndRefreshEditMode()
                        } else {
                            quitEditMode()
                        }
                        true
                    } ?: false
                }
                holder
            } else {
                ClearItemHolder.create(this@HistoryActivity)
            }
        }

        // Returns type 1 only for position 0 and only when that row is the clear-data placeholder;
        // every other row is type 0.
        override fun getItemViewType(position: Int): Int {
            return if (position == 0 && mData.isNotEmpty() && mData[0].title == CLEAR_DATA_ACTION_ITEM) {
                1
            } else {
                0
            }
        }

        override fun getItemCount(): Int {
            return mData.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (holder) {
                is HistoryItemHolder -> {
                    holder.bindData(mData[position])
                }

                is ClearItemHolder -> {
                }
            }
        }
    }
    /**
     * Row limit of the main query, where -1 means unlimited; it starts small so the first result
     * arrives from a 20-row query.
     */
    private var mLimitSize = 20
    private val mDataObserver: HistoryModelDao.QueryObserver = object : HistoryModelDao.QueryObserver() {
        override fun changed(added: List<HistoryModel>, updated: List<HistoryModel>, removed: List<HistoryModel>) {
            val allData = this.allData
            // While search results are shown, main-table changes are not drawn, but the limit step
            // below still runs.
            if (!isShowSearchData) {
                if (!notifySingleChange(allData, added, updated, removed)) {
                    setData(allData, false, false)
                }
            }
            //自动switch query
            if (mLimitSize > 0) {
                DaoUtils.getSpnSession().historyModelDao.removeObserver(this)
                if (mLimitSize > allData.size) {
                    mLimitSize = -1
                } else if (mLimitSize < 200) {
                    mLimitSize = 200
                } else {
                    mLimitSize = -1
                }
                query = initQuery()
                DaoUtils.getSpnSession().historyModelDao.addObserver(this)
            }
        }

        override fun initQuery(): Chain<Any, List<HistoryModel>> {
            // Newest first; limit is applied only while mLimitSize is positive.
            val queryBuilder: QueryBuilder<HistoryModel> = DaoUtils.getSpnSession().historyModelDao.queryBuilder()
                .where(HistoryModelDao.Properties.updateDate.lt(Long.MAX_VALUE))
                .orderDesc(HistoryModelDao.Properties.updateDate)
            if (mLimitSize > 0) {
                queryBuilder.limit(mLimitSize)
            }
            return queryBuilder.cnList()
        }
    }

    /**
     * Runs at construction, before onCreate; the observer is set up with onMain and a Lifecycle
     * built with this activity, and is only added to the DAO at the end of initViews.
     */
    init {
        mDataObserver.onMain()
        mDataObserver.lifecycle(Lifecycle().with(this))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history)
        initExtras()
        initViews()
    }

    private fun initExtras() {
        // Read later by startWeb to decide how a tapped URL is opened.
        mFromFlag = intent.getStringExtra(EXTRA_HISTORY_FROM)
    }

    private fun initViews() {
        val titleTxt = findViewById<TextView>(R.id.title_bar)
        titleTxt.text = resources.getText(R.string.history)
        mRecycleView = findViewById(R.id.history_listView)
        mRecycleView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (recyclerView.getChildAt(0) != null) {
                    val firstVisibleItem = (mRecycleView?.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                    // The title shadow is hidden only while the first row sits fully at the top;
                    // any scroll past it shows the shadow.
                    if (((firstVisibleItem ?: 0) <= 0 && recyclerView.getChildAt(0).top >= 0)) {
                        findViewById<View>(R.id.title_bar_bottom_shadow).visibility = INVISIBLE
                    } else {
                        findViewById<View>(R.id.title_bar_bottom_shadow).visibility = VISIBLE
                    }
                }
            }
        })
        mRecycleView?.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        mRecycleView?.addItemDecoration(GroupItemDecoration(this).apply {
            // The decoration asks getGroupTitle for each position to draw date group headers.
            setPosToData {
                getGroupTitle(it)
            }
        })
        mRecycleView?.adapter = mAdapter
        findViewById<ImageView>(R.id.top_move).visibility = GONE
        findViewById<ImageView>(R.id.top_edit).visibility = GONE
        val layoutParams = findViewById<ImageView>(R.id.top_delete).layoutParams as LinearLayout.LayoutParams
        layoutParams.rightMargin = DensityUtil.dip2px(this, 4f)
        // top_delete and top_more act on mCheckSet in edit mode; see onChildClickListener.
        findViewById<ImageView>(R.id.top_delete).setOnClickListener(onChildClickListener)
        findViewById<ImageView>(R.id.top_more).setOnClickListener(onChildClickListener)
        findViewById<ImageView>(R.id.top_back).setOnClickListener {
            quitEditMode()
        }
        findViewById<ImageView>(R.id.search).setOnClickListener(onChildClickListener)
        findViewById<ImageView>(R.id.search_back).setOnClickListener(onChildClickListener)
        findViewById<ImageView>(R.id.search_clear).setOnClickListener(onChildClickListener)
        findViewById<TextView>(R.id.tv_right).text = getString(R.string.clear_history).uppercase(Locale.getDefault())
        findViewById<TextView>(R.id.tv_right).setTextColor(resources.getColor(R.color.privacy_dialog_color))
        findViewById<TextView>(R.id.tv_right).visibility = VISIBLE
        findViewById<TextView>(R.id.tv_right).setOnClickListener(onChildClickListener)
        findViewById<ImageView>(R.id.close).setOnClickListener { finish() }
        findViewById<CustomEditText>(R.id.search_text).hint = resources.getText(R.string.history_search_hint)

        // Each edit restarts the search through textChangedUpdate; empty text returns to the full
        // list.
        findViewById<CustomEditText>(R.id.search_text).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                findViewById<ImageView>(R.id.search_clear).visibility = if (s.isEmpty()) GONE else VISIBLE
                textChangedUpdate(s.toString())
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })
        // From here on, mDataObserver.changed receives history changes and fills the list through
        // setData or notifySingleChange.
        DaoUtils.getSpnSession().historyModelDao.addObserver(mDataObserver)
    }


    private val onChildClickListener: View.OnClickListener = View.OnClickListener { view ->
        if (view.id == R.id.top_delete) {
            // Deletes all checked models in one DAO transaction, given a snapshot of the set
            // through param; the map step, run on the main thread, clears the selection and leaves
            // edit mode.
            DaoUtils.getSpnSession().historyModelDao
                .cnDeleteInTx().map {
                    mCheckSet.clear()
                    quitEditMode()
                }.onMain().param(mCheckSet.toList())
        } else if (view.id == R.id.top_more) {
            val dropDownMenu = CustomPopupDialog(this@HistoryActivity)
            dropDownMenu.addPopItem(
                R.string.contextmenu_open_in_new_tab,
                ACTION_NEW_TAB
            )
            dropDownMenu.setOnItemSelectListener { actionId: Int, _: Any? ->
                if (actionId == ACTION_NEW_TAB) {
                    // Opens each checked URL as a new tab, in HashSet iteration order, stopping at
                    // the first loadUrl that returns false; the activity finishes in either case.
                    val request: List<HistoryModel> = mCheckSet.toList()
                    for (item in request) {
                        if (!TabController.loadUrl(item.url, true)) {
                            break
                        }
                    }
                    finish()
                }
            }
            dropDownMenu.showAsDropDown(findViewById(R.id.top_more))
        } else if (view.id == R.id.search) {
            if (!searchMode) toggleSearchMode()
        } else if (view.id == R.id.search_back) {
            if (searchMode) toggleSearchMode()
        } else if (view.id == R.id.search_clear) {
            findViewById<CustomEditText>(R.id.search_text).setText("")
        } else if (view.id == R.id.tv_right) {
            startActivity(Intent(this@HistoryActivity, SpnClearTraceActivity::class.java))
        }
    }

    /**
     * Back leaves edit mode first, then search mode, and only then the activity.
     */
    override fun onBackPressed() {
        if (editorMode) {
            quitEditMode()
        } else if (searchMode) {
            toggleSearchMode()
        } else {
            super.onBackPressed()
        }
    }


    override fun onStop() {
        super.onStop()
        // Leaving the screen drops any selection.
        quitEditMode()
    }

    override fun onPause() {
        super.onPause()
        InputMethodManagerUtil.hideSoftKeyboard(this, findViewById<CustomEditText>(R.id.search_text))
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Returns null for positions outside mData and for rows whose updateDate is 0, so those rows
     * give no header title.
     */
    private fun getGroupTitle(pos: Int): String? {
        val historyModel: HistoryModel?
        val len = mData.size
        if (pos < 0 || len <= pos) {
            return null
        } else {
            historyModel = mData[pos]
            return if (historyModel.updateDate == 0L) null else TimeUtils.getDownloadHeader(historyModel.updateDate)
        }
    }

    /**
     * Tries to apply an observer change to the rows already shown; returns true only when it did,
     * and false tells the caller to reload everything through setData.
     */
    private fun notifySingleChange(
        allData: List<HistoryModel>,
        addedList: List<HistoryModel>,
        changedList: List<HistoryModel>,
        removedList: List<HistoryModel>
    ): Boolean {
        if (mData.isEmpty()) {
            return false
        }
        // Row count without the clear placeholder, so it can be compared with query result sizes.
        val srcSize = if (mData[0].title == CLEAR_DATA_ACTION_ITEM) mData.size - 1 else mData.size
        if (addedList.isNotEmpty() || removedList.isNotEmpty()) {
            // Only pure removals are applied in place, and only if old count = new count +
            // removed. Example: 10 rows shown, 2 removed, query now returns 8; 10 == 8 + 2, so
            // those two rows are taken out one by one.
            if (addedList.isEmpty() && changedList.isEmpty() && srcSize > 1 && srcSize == allData.size + removedList.size) {
                // Only removals: drop the rows in place instead of reloading the list
                var hasDataRemove = false
                for (model in removedList) {
                    // A removed model that is not in mData stops the loop and returns false, so
                    // the caller reloads.
                    val position = mData.indexOf(model)
                    if (position < 0) {
                        hasDataRemove = false
                        break
                    }
                    hasDataRemove = true
                    // Removed rows also leave the checked set, so the count title below stays
                    // correct.
                    mCheckSet.remove(mData.removeAt(position))
                    mAdapter.notifyItemRemoved(position)
                }
                if (mCheckSet.isEmpty()) {
                    quitEditMode()
                } else {
                    entryAndRefreshEditMode()
                }
                return hasDataRemove
            }
            return false
        }
        // For pure updates the shown count must equal the new result size; otherwise the caller
        // reloads.
        if (srcSize == 0 || srcSize != allData.size) {
            return false
        }
        var hasDataChange = false
        for (model in changedList) {
            val position = mData.indexOf(model)
            if (position < 0) {
                return false
            }
            hasDataChange = true
            // Each updated row is redrawn in place; an empty update list returns false, which also
            // leads to a reload.
            mAdapter.notifyItemChanged(position)
        }
        return hasDataChange
    }


    /**
     * Takes the current search observer off the DAO and forgets it; does nothing if there is none.
     */
    private fun clearSearchObserver() {
        mSearchObserver?.run {
            DaoUtils.getSpnSession().historyModelDao.removeObserver(this)
        }
        mSearchObserver = null
    }

    private var mSearchObserver: HistoryModelDao.QueryObserver? = null
    /**
     * Each new query replaces the previous observer, so only the latest search text delivers
     * results.
     */
    private fun createSearchObserver(queryText: String): QueryObserver {
        clearSearchObserver()
        val observer = QueryObserver(queryText)
        mSearchObserver = observer
        observer.onMain()
        observer.lifecycle(Lifecycle().with(this))
        DaoUtils.getSpnSession().historyModelDao.addObserver(observer)
        return observer
    }

    private inner class QueryObserver(private val searchQuery: String) : HistoryModelDao.QueryObserver() {
        /**
         * Stays false until the first result set has been drawn; the first delivery always goes
         * through setData so the list switches to search results, and later ones try an in-place
         * update first.
         */
        private var firstCall: Boolean = false
        override fun changed(added: List<HistoryModel>,changed: List<HistoryModel>, removed: List<HistoryModel>) {
            val allData = this.allData
            // Results arriving after search mode has been left are ignored.
            if (!searchMode) {
                return
            }
            if (firstCall && notifySingleChange(allData, added, changed, removed)) {
                return
            }
            setData(allData, false, true)
            firstCall = true
        }

        /**
         * Substring match on title or url, newest first, with no limit; the text is inserted into
         * the LIKE pattern as typed, so % and _ act as wildcards.
         */
        override fun initQuery(): Chain<Any, List<HistoryModel>> {
            return DaoUtils.getSpnSession().historyModelDao
                .queryBuilder().whereOr(
                    HistoryModelDao.Properties.title.like("%" + searchQuery + "%"),
                    HistoryModelDao.Properties.url.like("%" + searchQuery + "%")
                )
                .orderDesc(HistoryModelDao.Properties.updateDate)
                .cnList()
        }

    }

    /**
     * Replaces all rows; isShowSearchData is recorded so the main observer stops drawing over
     * search results. Checked models still present in data stay checked, the rest are dropped, and
     * edit mode is then re-evaluated.
     */
    private fun setData(data: List<HistoryModel>, addClearHeader: Boolean, isShowSearchData: Boolean) {
        this.isShowSearchData = isShowSearchData
        // With no rows, the empty view replaces the list and the search button is hidden.
        if (data.isEmpty()) {
            mData.clear()
            findViewById<View>(R.id.history_empty_view_container)?.visibility = VISIBLE
            findViewById<RecyclerView>(R.id.history_listView)?.visibility = GONE
            findViewById<ImageView>(R.id.search).visibility = GONE
            mCheckSet.clear()
        } else {
            findViewById<View>(R.id.history_empty_view_container)?.visibility = GONE
            findViewById<RecyclerView>(R.id.history_listView)?.visibility = VISIBLE
            findViewById<ImageView>(R.id.search).visibility = VISIBLE
            mData.clear()
            if (addClearHeader) {
                mData.add(HistoryModel().apply {
                    title = CLEAR_DATA_ACTION_ITEM
                })
            }
            // Example: checked {A, B}, new data [A, C], so the check set becomes {A} and the title
            // count shows 1.
            val mTmpCheckSet = HashSet<HistoryModel>()
            for (model in data) {
                if (mCheckSet.contains(model)) {
                    mTmpCheckSet.add(model)
                }
                mData.add(model)
            }
            mCheckSet.clear()
            mCheckSet.addAll(mTmpCheckSet)
        }
        if (mCheckSet.isEmpty()) {
            quitEditMode()
        } else {
            entryAndRefreshEditMode()
        }
        mAdapter.notifyDataSetChanged()
    }

    private fun textChangedUpdate(query: String) {
        // Empty text drops the search and shows the main observer's rows again.
        if (query.isEmpty()) {
            clearSearchObserver()
            setData(mDataObserver.allData, false, false)
            return
        }
        var filterQuery = query
        // Turns the full-width period and comma into '.' when the text after the last one is 1 to
        // 3 ASCII characters, e.g. "example。com" becomes "example.com"; charIdx > 0 skips a mark
        // in the first position.
        val charIdx = max(query.lastIndexOf("。"), query.lastIndexOf("，"))
        if (charIdx > 0 && charIdx + 1 < query.length) {
            val substring = query.substring(charIdx + 1)
            if (!TextUtils.isEmpty(substring) && substring.length <= 3 && StringUtil.isAsciiString(substring)) {
                filterQuery = filterQuery.replace("。", ".")
                filterQuery = filterQuery.replace("，", ".")
            }
        }
        // Collapses double dots, e.g. "a..b" becomes "a.b".
        if (query.contains("..")) {
            filterQuery = query.replace("..", ".")
        }
        createSearchObserver(filterQuery)
    }

    /**
     * Entering search hides the title bar, focuses the field, shows the keyboard and shows the
     * full list. Leaving drops the search observer, hides the keyboard and reloads the list with
     * the clear-data row at the top.
     */
    fun toggleSearchMode() {
        searchMode = !searchMode
        if (searchMode) {
            findViewById<RelativeLayout>(R.id.common_title_content).visibility = GONE
            findViewById<LinearLayout>(R.id.search_bar_root).visibility = VISIBLE
            findViewById<CustomEditText>(R.id.search_text).isFocusable = true
            findViewById<CustomEditText>(R.id.search_text).isFocusableInTouchMode = true
            findViewById<CustomEditText>(R.id.search_text).requestFocus()
            InputMethodManagerUtil.showSoftInput(this, findViewById<CustomEditText>(R.id.search_text))
            // Clearing the text fires afterTextChanged, which through textChangedUpdate already
            // clears any search observer and calls setData before the next line repeats it.
            findViewById<CustomEditText>(R.id.search_text).setText("")
            setData(mDataObserver.allData, false, false)

        } else {
            clearSearchObserver()
            findViewById<RelativeLayout>(R.id.common_title_content).visibility = VISIBLE
            findViewById<LinearLayout>(R.id.search_bar_root).visibility = GONE
            InputMethodManagerUtil.hideSoftKeyboard(this, findViewById<CustomEditText>(R.id.search_text))
            setData(mDataObserver.allData, true, false)
        }

    }

    /**
     * Does nothing unless edit mode is on; restores the white status bar, clears the selection,
     * brings the search bar back if searching, and redraws every row to drop check marks.
     */
    fun quitEditMode() {
        if (!editorMode) {
            return
        }
        editorMode = false
        findViewById<RelativeLayout>(R.id.top_root_layout).visibility = GONE
        setStatusBarColor(resources.getColor(R.color.white))
        mCheckSet.clear()
        if (searchMode) {
            findViewById<RelativeLayout>(R.id.common_title_content).visibility = GONE
            findViewById<LinearLayout>(R.id.search_bar_root).visibility = VISIBLE
        }
        mAdapter.notifyDataSetChanged()
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun setStatusBarColor(statusColor: Int) {
        // Purple, the edit-mode color, gets layout flags without LIGHT_STATUS_BAR; any other color
        // gets light status bar icons.
        if (Build.VERSION.SDK_INT >= 23) {
            val window = window
            // 取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            if (statusColor == resources.getColor(R.color.md_purple_900)) {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            } else {
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
            //需要设置这个 flag 才能调用 setStatusBarColor 来设置状态栏颜色
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            //设置状态栏颜色
            window.statusBarColor = statusColor
        }
    }

    /**
     * Can be called repeatedly; each call refreshes the count title from mCheckSet.size. It hides
     * the search bar but leaves searchMode set, so quitEditMode can show it again.
     */
    fun entryAndRefreshEditMode() {
        editorMode = true
        findViewById<TextView>(R.id.top_title)?.text = resources.getString(R.string.bookmark_select_multi, mCheckSet.size)
        findViewById<LinearLayout>(R.id.search_bar_root).visibility = GONE
        findViewById<RelativeLayout>(R.id.top_root_layout).visibility = VISIBLE
        setStatusBarColor(resources.getColor(R.color.md_purple_900))
    }

    fun startWeb(url: String) {
        // Opened from home, the page opens through BrowserUtil and this activity stays; otherwise
        // the URL loads in the current tab (false) and the activity closes.
        if (EXTRA_VALUE_HISTORY_FROM_HOME == mFromFlag) {
            BrowserUtil.openPageInBrowser(this, url)
        } else {
            TabController.loadUrl(url, false)
            finish()
        }
    }

    companion object {
        const val EXTRA_HISTORY_FROM = "extra_history_from"
        const val EXTRA_VALUE_HISTORY_FROM_HOME = "extra_value_history_from_home"
    }

}

/**
 * Title that marks the placeholder row; getItemViewType and notifySingleChange compare against it.
 */
const val CLEAR_DATA_ACTION_ITEM = "spn_clear_data_action_item"
