package com.syrenor.spn.home.gridsite

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.syrenor.dao.DaoUtils
import com.syrenor.dao.gen.BrowserDaoSession
import com.syrenor.dao.gen.GridSiteModel
import com.syrenor.dao.gen.GridSiteModelDao
import com.sysatro.call.lifecycle
import com.sysatro.lifecycle.Lifecycle

/**
 * The home page's grid of sites: the stored sites (the defaults from the assets on first start) in
 * pages of a DragGridView, which can be reordered and edited by a long press.
 */
class GridSiteView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    private val mGridView = DragGridView(context)
    private val mModels = ArrayList<GridSiteModel>()
    /**
     * The adapter reads the session and the list through getters, so it always sees the current
     * user's session and this one mModels list.
     */
    private val mAdapter = object : GridSiteAdapter(context, mGridView) {
        override val session: BrowserDaoSession
            get() = DaoUtils.getCurUserSpnSession()
        override val mGridSiteModel: ArrayList<GridSiteModel>
            get() = mModels
    }

    /** Loads the sites when added, and again after each change of the table (e.g. a site added on the category screen). */
    private val mObserver = object : GridSiteModelDao.QueryObserver() {
        override fun initQuery() = DaoUtils.getCurUserSpnSession().gridSiteModelDao.queryBuilder().cnList()

        // Any change, whatever its lists hold, reloads all the sites.
        override fun changed(added: List<GridSiteModel>, updated: List<GridSiteModel>, removed: List<GridSiteModel>) = loadSites()
    }

    val isEditModel: Boolean
        get() = mGridView.isEditModel()

    init {
        addView(mGridView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        mGridView.setAdapter(mAdapter)
        mObserver.onMain()
        mObserver.lifecycle(Lifecycle().with(context))
        DaoUtils.getCurUserSpnSession().gridSiteModelDao.addObserver(mObserver)
    }

    private fun loadSites() {
        GridSiteUtils.loadAllModels(DaoUtils.getCurUserSpnSession()).onPost().map { list: List<GridSiteModel> ->
            mModels.clear()
            mModels.addAll(list)
            // The grid takes notifications only once laid out; before that it reads the data anew.
            if (mGridView.width == 0 || mGridView.height == 0) mGridView.setAdapter(mAdapter) else mGridView.notifyDataChange()
        }.onMain().param(Unit)
    }

    fun exitEditMode(): Boolean = mGridView.exitEditMode()

    /** Whether the touch now going on went down on the grid. */
    fun isGridSiteDownTouch(): Boolean = mGridView.isDownTouchInEffectiveArea()

    /** A swipe to the right would bring the previous page of the grid. */
    fun canScrollRight(): Boolean = mGridView.getCurPagerIndex() > 0

    /** A swipe to the left would bring the next page of the grid. */
    fun canScrollLeft(): Boolean = mGridView.getCurPagerIndex() < mGridView.getTotalPagerCount() - 1
}
