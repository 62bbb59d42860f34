package com.syrenor.spn.home.gridsite

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.Scroller
import browser.privatebrowser.webbrowser.videodownloader.R
import com.syrenor.base.BLog
import com.syrenor.base.util.BitmapUtil
import com.syrenor.base.util.DensityUtil
import com.syrenor.dao.gen.GridSiteModel
import com.sysatro.busy.Busy
import com.sysatro.busy.Weak
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.properties.Delegates

/**
 * Acts as click and long-click listener for every cell root it binds, so cell taps reach the
 * adapter only through onClick and onLongClick below.
 */
class DragGridView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : ViewGroup(context, attrs), View.OnClickListener, View.OnLongClickListener {

    /**
     * Non-null only on a grid shown as folder content; it makes onMeasure cap the height,
     * onInterceptTouchEvent defer to the base ViewGroup, drawDragView skip drawing, and state
     * changes copy upward.
     */
    private var mParentGridView: DragGridView? = null
    /**
     * The nested grid shown as an open folder; while set, touch is forwarded into it, taps and
     * long presses on this grid's cells are ignored, and it is measured, centred and drawn
     * unclipped over a shadow.
     */
    private var mFolderGridView: DragGridView? = null
    /**
     * Non-null only while hideFolder's close animation runs; hideFolder returns early while it is
     * set, and touch forwarding into the folder pauses.
     */
    private var mFolderAnim: AnimatorSet? = null
    /**
     * Runs from 1 to 0 during the close animation and scales the alpha of the shadow drawn behind
     * the folder and over the bottom bar.
     */
    private var mFolderAnimProgress = 0F
    /**
     * Set on a folder's grid: the folder model and its index in the parent, compared in
     * notifyDataChange to detect that the folder cell moved.
     */
    private var mFolderInfo: FolderInfo? = null

    /**
     * Created lazily by updateExternalViewShadow and removed again when the shadow progress drops
     * to 0.
     */
    var bottomBarShadow: View? = null
    /**
     * Receives scrollY after every scroll change.
     */
    var scrollCallBack: ((Int) -> Unit)? = null
    /**
     * Allows vertical scrolling even when content fits and lets scrolling pass either end at one
     * third of the finger's speed, springing back on release.
     */
    var enableVerticalDropOver: Boolean = false

    /**
     * One-shot callback run at the end of the next onLayout, then cleared.
     */
    private var monitorOnceLayout: ((View) -> Unit)? = null
    /**
     * Width cap applied when the parent measures this grid as a folder; 0 means the parent's full
     * width is used.
     */
    private var mFolderMaxViewWidth: Int = 0
    /**
     * Height cap for folder content, used by onMeasure when the content is taller; refreshed on
     * configuration changes through getFolderMaxHeight.
     */
    private var mFolderMaxViewHeight: Int = 0
    /**
     * Only the alpha byte of this colour is scaled by the folder animation progress; the RGB part
     * stays fixed.
     */
    private var mFolderShadowColor: Int

    /**
     * Values at or below 0 make onMeasure use the default height; an assigned 0 becomes 1, so only
     * negative values keep the default.
     */
    var userCellHeight = -1
        set(value) {
            field = if (value == 0) 1 else value
        }

    /**
     * Same 0-to-1 rule; at or below 0, onMeasure fits cellMaxColumnCount columns into the padded
     * width instead of using a fixed cell width.
     */
    var userCellWidth = -1
        set(value) {
            field = if (value == 0) 1 else value
        }

    /**
     * Kept at least 1 because onMeasure divides the padded width by it when choosing the column
     * count.
     */
    var cellMaxColumnCount = 4
        set(value) {
            field = max(1, value)
        }

    /**
     * Lower bound on the auto-sized cell width; coerced to at least 1 because onMeasure divides
     * the padded width by it when cells would get narrower.
     */
    var userCellMinWidth = 0
        set(value) {
            field = max(1, value)
        }

    /**
     * Resolved in onMeasure and used by every coordinate helper; -1 until the first measure.
     */
    private var mCellHeight = -1
    private var mCellWidth = -1

    private val mDefaultHeight: Int

    /**
     * Columns actually used, set in onMeasure; can differ from cellMaxColumnCount when a fixed or
     * minimum cell width applies.
     */
    private var mCellColCount = 4

    /**
     * Half of the gap between cells: each row takes mCellHeight + 2 * mHeightInterval and each
     * column mCellWidth + 2 * mWidthInterval, with half a gap on both sides.
     */
    private var mHeightInterval = 0
    private var mWidthInterval = 0

    /**
     * Rows per page; the default keeps everything on one vertically scrolling page, while smaller
     * values split items into horizontal pages and, below 100, let updateTotalHeight pad the
     * bottom.
     */
    var allowMaxRow = Int.MAX_VALUE

    /**
     * 可滚动的总高度
     */
    internal var mTotalHeight = 1500
    /**
     * Page count, at least 1 once updatePageIndex has run, and current page; changes reach the
     * adapter through onPageSelected.
     */
    private var mTotalPageCount = 0
    private var mCurPage = 0
    /**
     * Largest step in pixels one startAutoAdjust call scrolls vertically.
     */
    private var mMaxAutoAdjustDiffy: Int

    /**
     * Item count seen at the last updatePositionRecord; checkItemCount throws when the adapter's
     * count differs, catching data changes made without notifyDataChange.
     */
    private var mItemCounts = 0

    private var mLastMotionX = 0f
    private var mLastMotionY = 0f
    private var mDownMotionX = 0f
    private var mDownMotionY = 0f

    private val mScroller = Scroller(context)
    /**
     * Both come from ViewConfiguration: the slop decides when a move becomes a scroll, the
     * velocity caps fling speed.
     */
    private val mTouchSlop: Int
    private val mMaxVelocity: Int

    /**
     * Guard flag described on notifyDataChange; doNotifyDataChange clears it again as its first
     * step.
     */
    private var notifyDataChange = false

    var folderInflaterId = -1

    private var dragged = -1  //被拖动或者说被长按的cell index
    /**
     * A slot index, not an item index; the item shown there is found through oldPositions. -1
     * means no merge is pending.
     */
    private var mergeIndex = -1 // 被合并的文件夹
    /**
     * Offset from the dragged cell's centre to the finger at pick-up, in content pixels;
     * drawDragView subtracts it so the floating bitmap keeps the same grab point.
     */
    private val draggedOffsetCenterXY = Point()
    /**
     * Slot currently opened as the gap for the dragged item; starts equal to dragged and becomes
     * the destination passed to onOrderChange on release.
     */
    private var lastTarget = -1

    /**
     * Mode shared with holders and the adapter; write it through the state property so holders, a
     * parent grid and the adapter stay in step.
     */
    private var mState: State = State.Idle
    /**
     * Gesture in progress: 0 none, 1 dragging a cell, 2 horizontal paging, 3 vertical scrolling.
     * mTouchLastState keeps the value held before the last reset to 0, so a touch that stops a
     * running fling resumes that gesture.
     */
    private var mTouchState = 0
    private var mTouchLastState = 0

    /**
     * Shapes startAutoAdjust so steps grow as the finger goes deeper into an edge zone.
     */
    private val mAccelerateInterpolator = AccelerateInterpolator()

    //拖动过程中每个cell的新位置，-1表示未移动
    private val newPositions = ArrayList<Int>()

    //old position [old item position,,,,,,,]
    private val oldPositions = ArrayList<Int>()

    /**
     * Holders for the cells currently shown, keyed by item index; SparseArray keeps keys
     * ascending, which updateShowHolders and getVisibilityCellIndex rely on when comparing with
     * the sorted visible list.
     */
    private val mViewHolders = SparseArray<ViewHolder>()
    /**
     * Pool of detached holders; loadViewHolder takes them from the front.
     */
    private val mRecyclerHolders = ArrayList<ViewHolder>()

    /**
     * Reading it before setAdapter throws IllegalStateException, so measuring or laying out
     * without an adapter fails.
     */
    private var mAdapter: DragGridViewAdapter<*> by Delegates.notNull()

    //绘制区域修剪，只绘制除偏移区域外的cell，
    private val mRectOrigin = Rect()
    /**
     * Clip for cell drawing, rebuilt on every dispatchDraw.
     */
    private val rect1: Rect = Rect()
    private val rect2: Rect = Rect()
    /**
     * Width of the strip at each page edge where a dragging finger triggers an automatic page
     * turn.
     */
    private val mScrollPageEdgeLength: Int
    /**
     * Horizontal inset on each side of every page; userPaddingTop and userPaddingBottom bound the
     * area where gestures may start, see isTouchOnExcludeVerticalPaddingArea.
     */
    var userLeftRightPadding: Int
    var userPaddingTop: Int = 0
    var userPaddingBottom: Int = 0

    /**
     * True while edge auto-scrolling during a drag is active; computeScroll keeps re-running
     * startAutoAdjust until it returns false.
     */
    private var isAutoAdjust = false
    /**
     * True from DOWN until UP or CANCEL; read by isDownTouchInEffectiveArea.
     */
    private var isTouchOn = false

    /**
     * Snapshot of the dragged cell drawn under the finger; recycled when state goes to Idle or
     * Edit, or taken over from the folder grid when an item is dragged out.
     */
    private var draggedBitmap: Bitmap? = null

    /**
     * The dragged item's model, used to find its index again after a data refresh.
     */
    private var draggedData: Any? = null

    /**
     * True when this view itself received the DOWN in onTouchEvent, so the base View's press
     * handling saw the gesture and must get a CANCEL once a touch state takes over.
     */
    private var superTouch = false

    var topShadowViewHeight = 0

    var headerViewHeight: Int = 0

    var bottomViewHeight: Int = 0
    var bottomBarHeight: Int = 0

    var topCellMarginTop: Int = 0

    /**
     * Height of the cell rows alone: rows, capped by allowMaxRow, times the row pitch; updated in
     * updateTotalHeight.
     */
    var cellsTotalHeight: Int = 0
        private set

    var bottomCellMarginBottom: Int = 0
    /**
     * Called on ACTION_UP when no touch state took over and the down point lies in the effective
     * area, i.e. on a tap in that area.
     */
    var clickEffectiveArea: (() -> Unit)? = null

    /**
     * Space added below the cells in paged mode so the grid fills the exact height it was given;
     * bottom padding and the touch area use the larger of this and userPaddingBottom.
     */
    private var autoPaddingBottom = 0

    /**
     * Added as children in setAdapter, measured to their fixed heights and translated by the
     * scroll in onScrollChanged so they stay still on screen.
     */
    var headerView: View? = null
    var bottomView: View? = null
    var topShadowView: View? = null

    /**
     * Chosen by the adapter per index; onClick sends Folder items to clickFolder and Normal ones
     * to click.
     */
    sealed class ItemType {
        object Normal : ItemType()
        object Folder : ItemType()
    }

    private data class FolderInfo(val info: GridSiteModel, val index: Int)

    init {
        mFolderShadowColor = context.resources.getColor(R.color.g13_d)
        /**
         * The default cell height and the edge and step sizes below are converted from dp to
         * pixels once here.
         */
        mDefaultHeight = DensityUtil.dip2px(context, 50f)
        val configuration: ViewConfiguration = ViewConfiguration.get(context)
        mTouchSlop = configuration.scaledTouchSlop
        val velocityConfiguration: ViewConfiguration = ViewConfiguration.get(context)
        mMaxVelocity = velocityConfiguration.scaledMaximumFlingVelocity
        /**
         * Lets this group's own draw pass run; ViewGroup may skip it by default.
         */
        setWillNotDraw(false)
        /**
         * Keeps all pointers of a gesture with one target instead of splitting them across cells.
         */
        isMotionEventSplittingEnabled = false
        /**
         * Children are drawn over the full bounds; padding does not clip them.
         */
        setClipToPadding(false)
        mScrollPageEdgeLength = DensityUtil.dip2px(getContext(), 16f)
        userLeftRightPadding = DensityUtil.dip2px(getContext(), 16f)
        mMaxAutoAdjustDiffy = DensityUtil.dip2px(getContext(), 10f)
    }

    /**
     * Adds the pinned views after any existing children, so cells later inserted at lower child
     * positions draw beneath them. Assign headerView, topShadowView and bottomView before calling;
     * views assigned afterwards are not added here.
     */
    fun setAdapter(adapter: DragGridViewAdapter<*>) {
        mAdapter = adapter
        headerView?.let { addView(it) }
        topShadowView?.let { addView(it) }
        bottomView?.let { addView(it) }

        updatePositionRecord()
        requestLayout()
    }

    /**
     * Resets to no pending moves: every newPositions entry is -1 and oldPositions is the identity,
     * e.g. 3 items give [-1, -1, -1] and [0, 1, 2]. Also re-syncs mItemCounts for checkItemCount.
     */
    private fun updatePositionRecord() {
        newPositions.clear()
        oldPositions.clear()
        val count = mAdapter.itemCount
        mItemCounts = count
        var i = 0
        while (i < count) {
            newPositions.add(-1)
            oldPositions.add(i)
            i++
        }
    }

    /**
     * Reuses the oldest pooled holder when one exists; only an empty pool makes the adapter create
     * one.
     */
    private fun loadViewHolder(adapter: DragGridViewAdapter<*>, viewType: Int): ViewHolder {
        return if (mRecyclerHolders.isNotEmpty()) {
            val holder = mRecyclerHolders.removeAt(0)
            holder
        } else {
            val holder = adapter.onCreateViewHolder(viewType)
            holder
        }
    }

    /**
     * Detaching clears the index and drag translation so a reused holder starts from its laid-out
     * slot; a holder already pooled is logged and not added twice.
     */
    private fun removeAttachHolder(holder: ViewHolder) {
        removeView(holder.root)
        holder.index = -1
        holder.root.translationY = 0F
        holder.root.translationX = 0F

        if (mRecyclerHolders.contains(holder).not()) {
            mRecyclerHolders.add(holder)
        } else {
            BLog.e("linhao", "recycler has contains holder")
        }
    }

    /**
     * Guards measure, layout and scroll: their index math assumes the adapter count matches the
     * position lists built by updatePositionRecord.
     */
    private fun checkItemCount() {
        if (mItemCounts != mAdapter.itemCount) {
            throw IllegalStateException(
                "The content of the adapter has changed but DragGridView did not " +
                        "receive a notification. Make sure the content of your adapter " +
                        "is not modified from a background thread, but only from the UI " +
                        "thread. Make sure your adapter calls notifyDataChange() " +
                        "when its content changes. [in DragGridView(" + getId() + ", " + javaClass +
                        ") with Adapter(" + mAdapter.javaClass + ")]"
            )
        }
    }

    /**
     * Walks the sorted visible indices and the sorted cached keys together in one pass: cached
     * holders below the next wanted index are recycled, an equal key is reused, and missing
     * indices get a pooled or new holder. Example: cache {3, 4, 5} and visible [4, 5, 6, 7]
     * recycle 3, reuse 4 and 5, and load 6 and 7. With no layout change and the same index set it
     * returns early.
     */
    private fun updateShowHolders(layoutChanged: Boolean = false) {
        val indexs = ArrayList<Int>()
        val changed = getVisibilityCellIndex(indexs)
        if (layoutChanged.not() && changed.not()) return
        val cloneHoldes = mViewHolders.clone()
        mViewHolders.clear()

        var i = 0
        val max = indexs.size
        val size = cloneHoldes.size()
        // 已缓存的holder按index升序排列，逐个与可见index对齐
        var loopIndex = 0
        while (i < max) {
            val index = indexs[i]
            var reuseHolder: ViewHolder? = null
            while (loopIndex < size) {
                val cacheIndex = cloneHoldes.keyAt(loopIndex)
                val cacheHolder = cloneHoldes.valueAt(loopIndex)
                if (cacheIndex > index) break
                else if (cacheIndex == index) {
                    reuseHolder = cacheHolder
                    loopIndex++
                    break
                } else {
                    removeAttachHolder(cacheHolder)
                }
                loopIndex++
            }
            val holder = reuseHolder ?: loadViewHolder(mAdapter, index)
            // Binding happens only when the adapter reports the holder's content as out of date,
            // so reused holders keep their current views.
            if (mAdapter.dataChanged(holder)) {
                bindViewHolderData(mAdapter, holder, index)
            }

            if (reuseHolder == null) {
                // Inserting at the count of holders placed so far keeps cell children in index
                // order and ahead of the pinned views.
                addView(holder.root, mViewHolders.size())
                // New holders are measured and placed at their home slot here, so they have a size
                // and position without waiting for another layout pass.
                holder.root.measure(
                    MeasureSpec.makeMeasureSpec(
                        mCellWidth, MeasureSpec.EXACTLY
                    ), MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY)
                )
                val coor = getCoorFromIndex(index, getCellTopPadding())
                holder.root.layout(
                    coor.x, coor.y, coor.x + mCellWidth, coor.y + mCellHeight
                )
            }
            // Fresh holders, and all holders after a layout change, get their drag translation
            // reapplied from newPositions; a running slide is cancelled first so it cannot
            // overwrite it.
            if (layoutChanged || reuseHolder == null) {
                holder.root.animate().cancel()
                updateCellXY(holder)
            }
            mViewHolders.put(index, holder)
            i++
        }

        // Cached holders past the last visible index are recycled.
        while (loopIndex < size) {
            val value = cloneHoldes.valueAt(loopIndex)
            removeAttachHolder(value)
            loopIndex++
        }
    }

    /**
     * Shows a cell at its drag-time slot by translating it from its home position; a newPositions
     * entry of -1 or equal to the index means it sits at home. Example with 4 columns: item 2
     * shown at slot 1 is shifted left by one column pitch.
     */
    private fun updateCellXY(holder: ViewHolder) {
        val newPos = newPositions[holder.index]
        if (newPos == -1 || holder.index == newPos) {
            holder.root.translationX = 0F
            holder.root.translationY = 0F
            return
        }
        val oldCoor = getCoorFromIndex(holder.index, getCellTopPadding())
        val newCoor = getCoorFromIndex(newPos, getCellTopPadding())
        holder.root.translationX = (newCoor.x - oldCoor.x).toFloat()
        holder.root.translationY = (newCoor.y - oldCoor.y).toFloat()
    }

    /**
     * Viewport in content coordinates, shrunk by the side inset, by the header band above and by
     * the bottom padding plus bottom view below, i.e. where cells can be seen.
     */
    private fun getCellVisibilityRect(): Rect {
        val visibleRect = Rect(0, 0, width, height)
        visibleRect.offset(scrollX, scrollY)
        visibleRect.left += userLeftRightPadding
        visibleRect.top += getCellDrawTop()
        visibleRect.right -= userLeftRightPadding
        visibleRect.bottom -= getCellDrawBottom()
        return visibleRect
    }

    /**
     * True only when the whole cell lies inside that viewport; out-of-range indices give false.
     * updateDragViewCoor uses it so a half-hidden cell never starts a merge.
     */
    private fun isCellInsideVisibleRect(index: Int): Boolean {
        if (index < 0) return false
        val itemCounts = mAdapter.itemCount
        if (index > itemCounts - 1) return false
        val point = getCoorFromIndex(index, getCellTopPadding())
        val viewRect = Rect(
            point.x.toInt(), point.y.toInt(), point.x.toInt() + mCellWidth, point.y.toInt() + mCellHeight
        )
        val visibleRect: Rect = getCellVisibilityRect()
        return visibleRect.contains(viewRect)
    }

    //计算当前页内水平已滚动的长度，限制在可见区域宽度以内
    private fun getCellScrollX(visibleRect: Rect): Int {
        // Offset within the current page; values past the left inset count from it. Example: width
        // 1080, inset 48 and scrollX 1620 give 540, so 492 cell pixels have scrolled off.
        val scrollXOffset = scrollX % width
        return if (scrollXOffset > visibleRect.right) {
            visibleRect.width()
        } else if (scrollXOffset > visibleRect.left) {
            (scrollXOffset - visibleRect.left)
        } else 0
    }

    /**
     * Vertical scroll measured from the top of the first row; scrolling within topCellMarginTop
     * counts as 0.
     */
    private fun getCellScrollY() = when {
        scrollY > topCellMarginTop -> {
            scrollY - topCellMarginTop
        }

        else -> 0
    }

    /**
     * Fills indexs, ascending, with the cells in the rows and columns the viewport spans plus one
     * before the first and one after the last, and returns whether that list differs from the keys
     * of mViewHolders. A zero-sized view reports a change without filling anything.
     */
    private fun getVisibilityCellIndex(indexs: ArrayList<Int>): Boolean {
        if (width == 0 || height == 0) return true
        val visibleRect: Rect = getCellVisibilityRect()
        visibleRect.offset(-scrollX, -scrollY)
        val startRow = getCellScrollY() / (mCellHeight + mHeightInterval * 2)
        // How many columns of the current page have scrolled off to the left, as a fraction;
        // reaching mCellColCount means the next page is already fully in view.
        val scrollCol = getCellScrollX(visibleRect).toFloat() / (mCellWidth + mWidthInterval * 2)
        var startPage = getPageFromCoor(scrollX) + if (scrollCol >= mCellColCount) 1 else 0
        var startCol = if (scrollCol >= mCellColCount) 0 else scrollCol.toInt()

        val endRow = ceil(
            (getCellScrollY() + visibleRect.height()) / (mCellHeight + mHeightInterval * 2).toDouble()
        ).toInt()
        // endCol may exceed mCellColCount; the excess is the number of columns to take from the
        // next page. Example with 4 columns scrolled half a page: scrollCol 2 gives startCol 2 and
        // endCol 6, so the walk takes columns 2 and 3 here, then columns 0 and 1 of the next page.
        var endCol = mCellColCount + if (scrollCol >= mCellColCount) 0 else ceil(scrollCol.toDouble()).toInt()

        indexs.clear()

        var row = startRow
        // 每行起始列，翻到下一页后从0开始
        var startCol_ = startCol
        var isHolderChanged = false
        while (true) {
            // Index of the cell at this row and column on startPage, each page holding
            // mCellColCount * allowMaxRow items.
            val pageRow = row * mCellColCount + startCol + mCellColCount * startPage * allowMaxRow
            if (pageRow >= mAdapter.itemCount) break
            // The first cell found also pulls in its predecessor, keeping one spare holder ready
            // just before the viewport.
            if (indexs.size == 0 && pageRow > 0) {
                indexs.add(pageRow - 1)
                // Each added index is compared with the holder key at the same position; a
                // mismatch, or too few holders, marks the set as changed.
                if (isHolderChanged.not() && (mViewHolders.size() < indexs.size || pageRow - 1 != mViewHolders.keyAt(
                        indexs.size - 1
                    ))
                ) {
                    isHolderChanged = true
                }
            }
            indexs.add(pageRow)
            if (isHolderChanged.not() && (mViewHolders.size() < indexs.size || pageRow != mViewHolders.keyAt(
                    indexs.size - 1
                ))
            ) {
                isHolderChanged = true
            }
            startCol += 1
            // Advance order: next column within this page's span, then the next row, then the next
            // page with rows restarting at startRow and columns at 0.
            if (startCol < mCellColCount && startCol < endCol) continue
            row += 1
            if (row < allowMaxRow && row < endRow) {
                startCol = startCol_
                continue
            }
            startPage += 1
            if (startPage >= mTotalPageCount) break
            // Stops when no columns remain to take from the next page.
            if (endCol - mCellColCount <= 0) break
            endCol -= mCellColCount
            row = startRow
            startCol_ = 0
            startCol = 0
        }

        // One extra index after the last visible cell, mirroring the predecessor added above.
        if (indexs.size > 0
            && indexs.last() < mAdapter.itemCount - 1
        ) {
            indexs.add(indexs.last() + 1)
            if (isHolderChanged.not() && (mViewHolders.size() < indexs.size || indexs.last() != mViewHolders.keyAt(
                    indexs.size - 1
                ))
            ) {
                isHolderChanged = true
            }
        }

        // The size check also catches holders beyond the end of the new list.
        return isHolderChanged || mViewHolders.size() != indexs.size
    }

    /**
     * Records index and state on the holder after binding and registers this grid as click and
     * long-click listener on its root.
     */
    private fun bindViewHolderData(
        adapter: DragGridViewAdapter<*>, holder: ViewHolder, index: Int
    ) {
        adapter.bindViewHolder(holder, index)
        holder.index = index
        holder.state = getCellState(index)
        holder.root.setOnClickListener(this)
        holder.root.setOnLongClickListener(this)
    }

    /**
     * Refreshes the open folder's grid, if there is one.
     */
    fun notifyFolderDataChange() {
        mFolderGridView?.notifyDataChange()
    }

    /**
     * Before the first size pass only the position record is updated, since holders cannot be
     * placed without a width and height. The flag blocks a nested call while the refresh is still
     * running.
     */
    fun notifyDataChange() {
        if (notifyDataChange) return
        if (width == 0 || height == 0) {
            updatePositionRecord()
            return
        }
        notifyDataChange = true
        doNotifyDataChange()

        // If the folder's model now sits at another index in the adapter, the folder closes at
        // once without animation.
        mFolderGridView?.also {
            val folderInfo = it.mFolderInfo!!
            if (mAdapter.getDataIndex(folderInfo.info) != folderInfo.index) {
                hideFolder(false)
            }
        }
        notifyFolderDataChange()
    }

    /**
     * Keeps an active drag consistent with new data: the dragged index is looked up again by
     * model; if the model is gone the drag ends by switching to Edit, otherwise lastTarget is
     * clamped to the new last index. Positions are then reset and holders refreshed as for a
     * layout change.
     */
    private fun doNotifyDataChange() {
        notifyDataChange = false
        if (draggedData != null) {
            dragged = mAdapter.getDataIndex(draggedData!!)
            if (dragged < 0) {
                state = State.Edit
            } else {
                lastTarget = min(lastTarget, mAdapter.itemCount - 1)
            }
        }
        updatePositionRecord()
        updateShowHolders(true)
    }

    /**
     * A folder's height cap depends on screen size and orientation, so it is recomputed and a new
     * layout requested.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mFolderGridView?.also { v ->
            v.mFolderMaxViewHeight = getFolderMaxHeight(v)
            requestLayout()
        }
    }

    /**
     * Sizes cells and content, then measures every holder, the folder grid and the pinned views.
     * With a fixed cell width, columns are as many as fit and the leftover is split into equal
     * half gaps: width 1080, inset 48 and cell 300 give 3 columns and half gap round(84 / 6) = 14.
     * Otherwise cellMaxColumnCount columns share the width, e.g. 984 / 4 = 246, unless that is
     * below userCellMinWidth, which is then used like a fixed width.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        checkItemCount()
        val totalWidth = MeasureSpec.getSize(widthMeasureSpec)
        val totalHeight = MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        if (userCellWidth <= 0) {
            mCellColCount = cellMaxColumnCount
            mCellWidth = ((totalWidth - userLeftRightPadding * 2) / mCellColCount.toFloat()).toInt()
            mWidthInterval = 0

            if (mCellWidth < userCellMinWidth) {
                mCellWidth = userCellMinWidth
                mCellColCount = max(
                    1, ((totalWidth - userLeftRightPadding * 2) / userCellMinWidth.toFloat()).toInt()
                )
                mWidthInterval = Math.round(
                    (totalWidth - userLeftRightPadding * 2 - mCellWidth * mCellColCount) / (mCellColCount * 2f)
                )
            }
        } else {
            mCellWidth = userCellWidth
            mCellColCount = max(
                1,
                (
                        (totalWidth - userLeftRightPadding * 2) / userCellWidth.toFloat()
                        ).toInt()
            )
            mWidthInterval = Math.round(
                (totalWidth - userLeftRightPadding * 2 - mCellWidth * mCellColCount) / (mCellColCount * 2f)
            )
        }

        //未指定cell高度时使用默认高度
        mCellHeight = if (userCellHeight <= 0) mDefaultHeight else userCellHeight

        when (heightMode) {
            // At most the offered height: the content height, first capped by the folder limit
            // when this grid is folder content.
            MeasureSpec.AT_MOST -> {
                updateTotalHeight(totalWidth, 0)
                //作为文件夹内容显示时，高度不超过文件夹最大高度
                val best = if (mParentGridView != null && mTotalHeight > mFolderMaxViewHeight) mFolderMaxViewHeight
                else mTotalHeight
                super.onMeasure(
                    widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                        min(
                            totalHeight, best
                        ), MeasureSpec.EXACTLY
                    )
                )
            }

            // With no limit the grid takes at least the content height.
            MeasureSpec.UNSPECIFIED -> {
                updateTotalHeight(totalWidth, 0)
                val best = if (mParentGridView != null && mTotalHeight > mFolderMaxViewHeight) {
                    mFolderMaxViewHeight
                } else {
                    mTotalHeight
                }
                super.onMeasure(
                    widthMeasureSpec, MeasureSpec.makeMeasureSpec(
                        max(
                            totalHeight, best
                        ), MeasureSpec.EXACTLY
                    )
                )
            }

            else -> {
                // Passing the exact height lets updateTotalHeight stretch mTotalHeight to it and
                // compute autoPaddingBottom.
                updateTotalHeight(totalWidth, totalHeight)
                super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            }
        }

        var i = 0
        val size = mViewHolders.size()
        while (i < size) {
            val holder = mViewHolders.valueAt(i)
            holder.root.measure(
                MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY)
            )
            i++
        }

        // The folder grid gets this grid's width, or its own width cap if smaller, and may take up
        // to the full height, which its own onMeasure reduces to its content or cap.
        mFolderGridView?.also {
            val maxWidth = if (it.mFolderMaxViewWidth > 0) min(width, it.mFolderMaxViewWidth) else width
            it.measure(
                MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(totalHeight, MeasureSpec.AT_MOST)
            )
        }
        // Pinned views span the full width at their configured heights.
        headerView?.measure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(headerViewHeight, MeasureSpec.EXACTLY)
        )
        topShadowView?.measure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(topShadowViewHeight, MeasureSpec.EXACTLY)
        )
        bottomView?.measure(
            widthMeasureSpec,
            MeasureSpec.makeMeasureSpec(bottomViewHeight, MeasureSpec.EXACTLY)
        )
    }

    /**
     * Cells are placed at their home slots; drag offsets live in translationX and translationY, so
     * they survive re-layout.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        checkItemCount()
        updateShowHolders(changed)

        var i = 0
        val size = mViewHolders.size()
        while (i < size) {
            val index = mViewHolders.keyAt(i)
            val coor = getCoorFromIndex(index, getCellTopPadding())
            val holder = mViewHolders.get(index)
            holder.root.layout(
                coor.x, coor.y, coor.x + mCellWidth, coor.y + mCellHeight
            )
            i++
        }

        // Centres the folder grid on the visible viewport by adding the scroll, since children are
        // positioned in content coordinates.
        mFolderGridView?.also {
            val w = it.measuredWidth
            val h = it.measuredHeight
            val x = Math.round((width - w) / 2f) + scrollX
            val y = Math.round((height - h) / 2f) + scrollY
            it.layout(x, y, x + w, y + h)
        }

        // The header sits below userPaddingTop with the top shadow right under it, and the bottom
        // view hugs the bottom edge; onScrollChanged then shifts them by the scroll so they stay
        // put.
        headerView?.layout(0, userPaddingTop, width, userPaddingTop + headerViewHeight)
        topShadowView?.let {
            val top = userPaddingTop + headerViewHeight
            it.layout(0, top, width, top + topShadowViewHeight)
        }
        bottomView?.layout(0, b - t - bottomViewHeight, width, b - t)
        monitorOnceLayout?.also {
            it(this@DragGridView)
            monitorOnceLayout = null
        }
    }

    /**
     * Snaps horizontal scroll to the current page's start and pulls vertical scroll back when
     * content shrank. Example: mTotalHeight 1200, view height 800 and scrollY 600 give scrollY
     * 400; content shorter than the view gives 0.
     */
    private fun adjustMaxScrollXY() {
        scrollTo(
            mCurPage * measuredWidth,
            if (scrollY > max(0, mTotalHeight - measuredHeight)) max(
                0, mTotalHeight - measuredHeight
            ) else scrollY
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
    }

    /**
     * Each scroll step can expose new cells, so holders are refreshed; pinned views are shifted by
     * the full scroll to keep their screen position.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        checkItemCount()
        updateShowHolders(false)

        headerView?.also {
            it.translationY = t.toFloat()
            it.translationX = l.toFloat()
        }
        topShadowView?.also {
            it.translationY = t.toFloat()
            it.translationX = l.toFloat()
        }
        bottomView?.also {
            it.translationY = t.toFloat()
            it.translationX = l.toFloat()
        }
        scrollCallBack?.invoke(scrollY)
    }

    /**
     * rowCount is at least 1 even with no items. Example: 10 items in 4 columns give 3 rows; with
     * a 150 px row pitch cellsTotalHeight is 450, and mTotalHeight adds top and bottom paddings
     * but never falls below a non-zero h. Pages are rows divided by allowMaxRow, rounded up, so 3
     * rows at 2 per page give 2 pages.
     */
    private fun updateTotalHeight(w: Int, h: Int) {
        val rowCount = max(1, ceil((mAdapter.itemCount / mCellColCount.toDouble())).toInt())
        if (allowMaxRow < 100) {
            // Paged mode on a top-level grid: the height left below the cells, if any, becomes
            // autoPaddingBottom, so bottom padding and the touch area cover the empty space.
            val bottomSpace = ((mCellHeight + mHeightInterval * 2).toFloat() *
                    min(rowCount, allowMaxRow)).roundToInt() + getCellTopPadding()
            autoPaddingBottom = if (mParentGridView == null && bottomSpace < h) {
                h - bottomSpace
            } else 0
        }

        cellsTotalHeight = (min(
            rowCount, allowMaxRow
        ) * (mCellHeight + mHeightInterval * 2).toFloat()).roundToInt()
        val lastHeight = mTotalHeight
        mTotalHeight = cellsTotalHeight + getCellTopPadding() + getCellBottomPadding()
        mTotalHeight = if (mTotalHeight < h && h != 0)
            h else mTotalHeight

        // Holds the page from before updatePageIndex so scroll is re-clamped when the page, the
        // height or the width changed.
        val lastTotalPageCount = mCurPage
        updatePageIndex(
            ceil(rowCount.toDouble() / allowMaxRow).toInt(), mCurPage
        )
        if (lastHeight != mTotalHeight
            || mCurPage != lastTotalPageCount || width != w
        ) adjustMaxScrollXY()
    }

    /**
     * Folder content defers to the base class; its events arrive through the parent grid.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent) = if (mParentGridView == null)
        handleInterceptTouchEvent(ev) else super.onInterceptTouchEvent(ev)

    /**
     * Decides whether to take over the gesture; once a touch state is set it returns true and
     * stops ancestors intercepting. The MOVE rules match those in handleTouchEvent.
     */
    private fun handleInterceptTouchEvent(ev: MotionEvent): Boolean {

        // With a folder open and not closing, the event is shifted into the folder grid's
        // coordinates (scroll offset minus its position), handed to it, shifted back, and the
        // folder's answer is returned unchanged.
        mFolderGridView?.also {
            if (mFolderAnim == null) {
                val offsetX = scrollX - it.left.toFloat()
                val offsetY = scrollY - it.top.toFloat()
                ev.offsetLocation(offsetX, offsetY)
                val interceptFolder = it.handleInterceptTouchEvent(ev)
                ev.offsetLocation(-offsetX, -offsetY)
                return interceptFolder
            }
        }

        initOrResetVelocityTracker()
        val y = ev.y
        val x = ev.x
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                superTouch = false
                mLastMotionY = y
                mLastMotionX = x
                mDownMotionY = y
                mDownMotionX = x
                isTouchOn = true
                // A touch landing while a fling or page scroll runs resumes the gesture that
                // started it, and the scroll stops where it is.
                setTouchState(if (!mScroller.isFinished) mTouchLastState else 0)
                if (!mScroller.isFinished) mScroller.abortAnimation()
            }

            MotionEvent.ACTION_MOVE -> {
                // Only a gesture that began outside the top and bottom padding strips can start
                // scrolling or dragging.
                if (isTouchOnExcludeVerticalPaddingArea(
                        mDownMotionX.toInt(), mDownMotionY.toInt()
                    )
                ) {
                    val diffY = mDownMotionY - y
                    val diffX = mDownMotionX - x
                    if (mTouchState == 0) {
                        // Priority: an active drag first, then vertical scroll once past the slop
                        // if there is something to scroll or overscroll is on, then horizontal
                        // paging once past the slop if more than one page exists.
                        setTouchState(
                            when {
                                dragged != -1 -> {
                                    1
                                }

                                abs(diffY) >= mTouchSlop &&
                                        (mTotalHeight > height || enableVerticalDropOver) -> {
                                    3
                                }

                                abs(diffX) >= mTouchSlop -> {
                                    when {
                                        mTotalPageCount > 1 -> 2
                                        else -> mTouchState
                                    }
                                }

                                else -> mTouchState
                            }
                        )
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                (mParentGridView ?: this).handleTouchEvent(ev)
                recycleVelocityTracker()
                isAutoAdjust = false
                setTouchState(0)
                isTouchOn = false
            }
        }
        return if (mTouchState != 0) {
            requestParentDisallowInterceptTouchEvent(true)
            true
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    override fun onTouchEvent(ev: MotionEvent) = handleTouchEvent(ev)

    /**
     * Handles the gesture once this view owns it: forwards to an open folder, picks a touch state
     * on MOVE, then scrolls, pages or drags, and on release drops the item or settles the scroll.
     * Returns true while a touch state is active.
     */
    private fun handleTouchEvent(ev: MotionEvent): Boolean {

        // Forwards in the folder's coordinates; a MOVE from a gesture that began outside the
        // folder is swallowed.
        mFolderGridView?.also {
            if (mFolderAnim == null) {
                val offsetX = scrollX - it.left.toFloat()
                val offsetY = scrollY - it.top.toFloat()
                ev.offsetLocation(offsetX, offsetY)
                val lastMotionX = ev.x
                val lastMotionY = ev.y
                val eaten = if (
                    ev.actionMasked == MotionEvent.ACTION_MOVE && it.isTouchOutOfView(
                        it.mDownMotionX.toInt(), it.mDownMotionY.toInt()
                    )
                ) true else it.handleTouchEvent(ev)

                if (
                    (ev.actionMasked == MotionEvent.ACTION_CANCEL || ev.actionMasked == MotionEvent.ACTION_UP)
                    && it.isTouchOutOfView(it.mDownMotionX.toInt(), it.mDownMotionY.toInt())
                ) {
                    exitFolderShow()
                }

                ev.offsetLocation(-offsetX, -offsetY)

                // While the folder grid is dragging, leaving its bounds moves the drag to this
                // grid; in every other case the folder's result is returned and this grid does
                // nothing more.
                if (it.mTouchState == 1) {
                    mLastMotionY = ev.y
                    mLastMotionX = ev.x
                    if (ev.actionMasked == MotionEvent.ACTION_MOVE
                        && it.isTouchOutOfView(
                            lastMotionX.toInt(),
                            lastMotionY.toInt()
                        )
                    ) {
                        // 拖出文件夹：关闭文件夹后在本视图中继续拖动
                        this.draggedBitmap = it.draggedBitmap
                        // Clearing the folder's reference keeps its later state change from
                        // recycling the bitmap this grid now draws.
                        it.draggedBitmap = null
                        // Set directly, skipping setTouchState's page resync.
                        mTouchState = 1
                        draggedOffsetCenterXY.set(
                            it.draggedOffsetCenterXY.x, it.draggedOffsetCenterXY.y
                        )

                        // Once the folder has closed, the adapter moves the child into this grid
                        // and returns its new index; data is refreshed, and if the finger is still
                        // down the drag continues from that index, otherwise it ends in Edit.
                        hideFolder {
                            it.mFolderInfo?.also { info ->
                                val folderIndex = mAdapter.onMoveChildToParent(
                                    info.index, it.dragged
                                )
                                doNotifyDataChange()
                                if (mTouchState != 1) {
                                    if (mState == State.Drag) {
                                        state = State.Edit
                                    }
                                } else {
                                    dragged = folderIndex
                                    lastTarget = dragged
                                    draggedData = it.draggedData
                                    it.draggedData = null
                                    mViewHolders[dragged]?.state = State.Drag
                                }
                            }
                        }
                    } else {
                        return eaten
                    }
                } else {
                    return eaten
                }
            }
        }

        // Only events that get past the folder branch are recorded for velocity.
        initVelocityTrackerIfNotExists()
        mVelocityTracker?.addMovement(ev)

        val y = ev.y
        val x = ev.x
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Marks that the base View saw this DOWN; see the CANCEL sent below.
                superTouch = true
                mLastMotionY = y
                mLastMotionX = x
                mDownMotionY = y
                mDownMotionX = x
                isTouchOn = true
            }

            MotionEvent.ACTION_MOVE -> {
                when (mTouchState) {
                    0 -> {
                        if (isTouchOnExcludeVerticalPaddingArea(
                                mDownMotionX.toInt(), mDownMotionY.toInt()
                            )
                        ) {
                            val diffY = mDownMotionY - y
                            val diffX = mDownMotionX - x
                            setTouchState(
                                when {
                                    dragged != -1 -> {
                                        1
                                    }

                                    abs(diffY) >= mTouchSlop &&
                                            (mTotalHeight > height || enableVerticalDropOver) -> {
                                        3
                                    }

                                    abs(diffX) >= mTouchSlop -> {
                                        when {
                                            mTotalPageCount > 1 -> 2
                                            else -> mTouchState
                                        }
                                    }

                                    else -> mTouchState
                                }
                            )
                        }
                    }

                    else -> {
                        if (dragged != -1) {
                            mLastMotionY = y
                            mLastMotionX = x
                            // Edge auto-scroll is started once; computeScroll keeps it going.
                            if (isAutoAdjust.not()) isAutoAdjust = startAutoAdjust()
                            updateDragViewCoor()
                            draggedData?.also { mAdapter.onDragItemEvent(it, ev) }
                        } else {
                            when (mTouchState) {
                                3 -> {
                                    // deltaY is the finger step since the last event. Past either
                                    // end, overscroll moves at a third of the finger, otherwise
                                    // the step is trimmed to stop exactly at the edge. Example:
                                    // scrollY 10 and a 30 px pull down give -10 without
                                    // overscroll, landing on 0; with it, each 30 px moves 10.
                                    var deltaY = Math.round(mLastMotionY - y)
                                    if (scrollY + deltaY < 0) {
                                        deltaY = if (enableVerticalDropOver) {
                                            deltaY / 3
                                        } else {
                                            0 - scrollY
                                        }
                                    } else if (scrollY + deltaY > mTotalHeight - height) {
                                        deltaY = if (enableVerticalDropOver) {
                                            deltaY / 3
                                        } else {
                                            mTotalHeight - height - scrollY
                                        }
                                    }
                                    scrollBy(0, deltaY)
                                }

                                2 -> {
                                    // Horizontal drag is clamped to 0 through (pages - 1) * width;
                                    // the page is chosen only on release.
                                    val deltaX = Math.round(mLastMotionX - x)
                                    when {
                                        scrollX + deltaX < 0 -> 0 - scrollX
                                        scrollX + deltaX > max(
                                            0, mTotalPageCount - 1
                                        ) * width -> max(0, mTotalPageCount - 1) * width - scrollX
                                        else -> deltaX
                                    }.also { scrollBy(it, 0) }
                                }

                                else -> null
                            }
                        }
                        mLastMotionY = y
                        mLastMotionX = x
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragged != -1) {
                    // Captured before state = Edit, whose setter clears draggedData when a bitmap
                    // exists, so the adapter still receives the model below.
                    val draggedData = this.draggedData
                    state = State.Edit
                    val holder = mViewHolders[dragged]
                    // When a gap is set, reorderChildren commits the move or merge; otherwise the
                    // dragged cell is laid out at its home slot again.
                    if (lastTarget != -1) {
                        reorderChildren()
                    } else if (holder != null) {
                        val coor = getCoorFromIndex(
                            dragged, getCellTopPadding()
                        )
                        holder.root.layout(
                            coor.x, coor.y, coor.x + mCellWidth, coor.y + mCellHeight
                        )
                    }
                    holder?.root?.animate()?.cancel()
                    draggedData?.also { mAdapter.onDragItemEvent(it, ev) }
                } else {
                    when (mTouchState) {
                        3 -> {
                            // Velocity in pixels per second, negated because finger motion and
                            // scroll offset run in opposite directions, and clamped to plus or
                            // minus mMaxVelocity.
                            mVelocityTracker?.computeCurrentVelocity(1000, mMaxVelocity.toFloat())
                            val initialVelocityY = mVelocityTracker?.yVelocity?.toInt() ?: 0
                            snapToDestinationY(
                                -min(
                                    mMaxVelocity, max(-mMaxVelocity, initialVelocityY)
                                )
                            )
                        }

                        2 -> {
                            mVelocityTracker?.computeCurrentVelocity(1000, mMaxVelocity.toFloat())
                            val initialVelocityX = mVelocityTracker?.xVelocity?.toInt() ?: 0
                            snapToDestinationX(
                                -min(
                                    mMaxVelocity, max(-mMaxVelocity, initialVelocityX)
                                )
                            )
                        }

                        else -> null
                    }
                }
                recycleVelocityTracker()
                isAutoAdjust = false
                setTouchState(0)
                isTouchOn = false
            }
        }
        // Once a touch state starts, the base View gets a one-time CANCEL, with the original
        // action restored afterwards, so its pressed and long-press handling stop.
        return if (mTouchState != 0) {
            if (superTouch) {
                superTouch = false
                val action = ev.action
                ev.action = MotionEvent.ACTION_CANCEL
                super.onTouchEvent(ev)
                ev.action = action
            }
            requestParentDisallowInterceptTouchEvent(true)
            true
        } else {
            // Otherwise a release inside the effective area counts as a tap on it.
            if (superTouch && ev.actionMasked == MotionEvent.ACTION_UP && isTouchOnExcludeVerticalPaddingArea(
                    mDownMotionX.toInt(), mDownMotionY.toInt()
                )
            ) {
                clickEffectiveArea?.invoke()
            }
            (superTouch && super.onTouchEvent(ev))
                    || mParentGridView != null
                    || (ev.actionMasked == MotionEvent.ACTION_DOWN && isTouchOnExcludeVerticalPaddingArea(
                mDownMotionX.toInt(), mDownMotionY.toInt()
            ))
        }
    }

    private var mVelocityTracker: VelocityTracker? = null

    /**
     * Cleared at the start of each intercepted gesture so old samples do not affect fling speed.
     */
    private fun initOrResetVelocityTracker() {
        val velocityTracker = mVelocityTracker
        if (velocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        } else {
            velocityTracker.clear()
        }
    }

    private fun initVelocityTrackerIfNotExists() {
        val velocityTracker = mVelocityTracker
        if (velocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
    }

    private fun recycleVelocityTracker() {
        mVelocityTracker?.also {
            it.recycle()
            mVelocityTracker = null
        }
    }

    /**
     * The local visible rect shifted back by the scroll, putting it in the same coordinates as
     * motion events.
     */
    private fun isTouchOutOfView(x: Int, y: Int) = Rect().also {
        getLocalVisibleRect(it)
        it.offset(-scrollX, -scrollY)
    }.contains(x, y).not()

    /**
     * The same rect trimmed by userPaddingTop and by the larger bottom padding: the area where
     * gestures may start.
     */
    private fun isTouchOnExcludeVerticalPaddingArea(x: Int, y: Int) = Rect().also {
        getLocalVisibleRect(it)
        it.offset(-scrollX, -scrollY)
        it.top += userPaddingTop
        it.bottom -= max(userPaddingBottom, autoPaddingBottom)
    }.contains(x, y)

    private fun requestParentDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        val parent = parent
        parent?.requestDisallowInterceptTouchEvent(disallowIntercept)
    }

    /**
     * True only between DOWN and release, and only if the down point was in that area.
     */
    fun isDownTouchInEffectiveArea() = isTouchOn && isTouchOnExcludeVerticalPaddingArea(
        mDownMotionX.toInt(), mDownMotionY.toInt()
    )

    /**
     * Advances the scroller and clamps: vertically only when both the current and final positions
     * are past an end, so an overscroll spring-back is not cut short; horizontally to the first
     * and last page. With the scroller idle it continues edge auto-scroll (updateDragViewCoor
     * posts a redraw, which calls this again) and records the page on an exact page boundary.
     */
    override fun computeScroll() {
        if (mScroller.computeScrollOffset()) {
            var currentX = mScroller.currX
            var currentY = mScroller.currY
            when {
                currentY > mTotalHeight - height && mScroller.finalY > mTotalHeight - height -> {
                    mScroller.abortAnimation()
                    currentY = mTotalHeight - height
                }

                currentY < 0 && mScroller.finalY < 0 -> {
                    mScroller.abortAnimation()
                    currentY = 0
                }
            }
            when {
                currentX < 0 -> {
                    mScroller.abortAnimation()
                    currentX = 0
                }

                currentX > (mTotalPageCount - 1) * width -> {
                    mScroller.abortAnimation()
                    currentX = (mTotalPageCount - 1) * width
                }
            }
            if (currentY != scrollY) awakenScrollBars()
            scrollTo(currentX, currentY)
            postInvalidate()
        } else {
            if (isAutoAdjust) {
                isAutoAdjust = startAutoAdjust()
                updateDragViewCoor()
            }
            if (scrollX % width == 0) {
                updatePageIndex(mTotalPageCount, scrollX / width)
            }
        }
    }

    override fun computeVerticalScrollRange() = mTotalHeight

    override fun computeHorizontalScrollRange() = mTotalPageCount * width

    /**
     * Clamps before comparing, e.g. 0 pages become 1 and page 5 of 3 becomes 2. The adapter is
     * told only on a change, through Busy.postUi.
     */
    private fun updatePageIndex(totalPageCount: Int, curPage: Int) {
        val totalPage = max(1, totalPageCount)
        val currentPage = max(0, min(totalPage - 1, curPage))
        if (totalPage != this.mTotalPageCount || currentPage != mCurPage) {
            mTotalPageCount = totalPage
            mCurPage = currentPage
            Busy.postUi {
                mAdapter.onPageSelected(mTotalPageCount, mCurPage)
            }
        }
    }

    /**
     * Top of the cell drawing area below the header; getCellTopPadding adds topCellMarginTop to
     * find where the first row starts.
     */
    private fun getCellDrawTop(): Int = userPaddingTop + headerViewHeight

    private fun getCellDrawBottom(): Int = max(userPaddingBottom, autoPaddingBottom) + bottomViewHeight

    private fun getCellTopPadding(): Int = userPaddingTop + headerViewHeight + topCellMarginTop

    private fun getCellBottomPadding(): Int =
        max(userPaddingBottom, autoPaddingBottom) + bottomViewHeight + bottomCellMarginBottom

    /**
     * Scrolls one step when the dragging finger is near an edge and returns whether it did, which
     * keeps isAutoAdjust alive. Top zone: finger above the bottom of the first row band while
     * scrolled down.
     */
    private fun startAutoAdjust(): Boolean {
        when {
            //手指在屏幕第一行
            mLastMotionY < (mCellHeight + getCellTopPadding()).toFloat() && scrollY > 0 -> {
                // Depth into the zone, capped at one cell, normalised to 0..1 and accelerated.
                // Example: cell 150, top padding 50, finger at y 125 gives depth 75 and input 0.5;
                // AccelerateInterpolator returns 0.25, and with mMaxAutoAdjustDiffy 30 that rounds
                // to 8, so the grid scrolls up 8 px.
                val height = if ((mCellHeight + getCellTopPadding() - mLastMotionY) < mCellHeight) {
                    mCellHeight + getCellTopPadding() - mLastMotionY
                } else {
                    mCellHeight.toFloat()
                }
                val input = min(
                    1f, max((height / mCellHeight.toFloat()), 0f)
                )
                val value = -Math.round(
                    mAccelerateInterpolator.getInterpolation(input) * mMaxAutoAdjustDiffy
                )
                // Never scrolls above 0.
                val result = if (scrollY + value < 0) 0 - scrollY else value
                scrollBy(0, result)
                return true
            }

            //手指在屏幕最后一行
            mLastMotionY > height - mCellHeight && scrollY < mTotalHeight - height -> {
                // Bottom zone: the last cell height of the view, same depth rule, clamped at the
                // bottom scroll limit.
                val ratio = (if (
                    (mLastMotionY - (height - mCellHeight)) < mCellHeight
                ) {
                    mLastMotionY - (height - mCellHeight)
                } else {
                    mCellHeight.toFloat()
                }) / mCellHeight.toFloat()
                val value =
                    Math.round(mAccelerateInterpolator.getInterpolation(ratio) * mMaxAutoAdjustDiffy)
                scrollBy(
                    0, if (scrollY + value > mTotalHeight - height) mTotalHeight - height - scrollY else value
                )
                return true
            }

            //水平自动翻页
            checkScrollToNextPage(Math.round(mLastMotionX + scrollX)) ||
                    checkScrollToLastPage(Math.round(mLastMotionX + scrollX)) -> {
                return true
            }

            else -> return false
        }
    }

    /**
     * 是否需要自动向前翻一页
     * 手指在滚动到屏幕最右边时
     */
    private fun checkScrollToNextPage(touchX: Int): Boolean {
        // touchX is in content coordinates, so dividing gives the page under the finger and the
        // remainder its position on that page. Example: width 1080, edge 48, touchX 1040 on page 0
        // is past 1032 and starts a 600 ms scroll one page right, unless it is the last page.
        val currentPage = touchX / width
        val distanceToRight = touchX % width
        return if (
            currentPage < (mTotalPageCount - 1) &&
            distanceToRight > (width - mScrollPageEdgeLength)
        ) {
            mScroller.startScroll(
                scrollX, scrollY, width, 0, 600
            )
            true
        } else {
            false
        }
    }

    /**
     * 是否需要自动向后翻一页
     * 手指在滚动到屏幕最左边时
     */
    private fun checkScrollToLastPage(touchX: Int): Boolean {
        // Mirror rule: within the edge strip on the left of any page but the first.
        val currentPage = touchX / width
        val distanceToLeft = touchX % width
        return if (
            currentPage > 0 && distanceToLeft < mScrollPageEdgeLength
        ) {
            mScroller.startScroll(
                scrollX, scrollY, -width, 0, 600
            )
            true
        } else {
            false
        }
    }

    /**
     * Driven by each drag move and each auto-scroll step, using the finger in content coordinates.
     * First the gap: a new movable target cancels any pending merge and animates cells around it.
     * Then merging: hovering a fully visible movable cell other than the dragged one asks the
     * adapter to start a merge, and moving off cancels it.
     */
    private fun updateDragViewCoor() {
        // Update the position of the gap at `target`
        var target = getTargetFromCoor(
            Math.round(mLastMotionX + scrollX), Math.round(mLastMotionY + scrollY)
        )
        if (target != -1 && mAdapter.moveEnable(target).not()) {
            target = -1
        }
        if (target != -1 && lastTarget != target && mAdapter.moveEnable(target)
        ) {
            if (mergeIndex != -1) {
                val cellView = mViewHolders[oldPositions[mergeIndex]]
                cellView?.also {
                    mAdapter.mergeCancel(it, dragged)
                }
                mergeIndex = -1
            }
            animateGap(target)
            lastTarget = target
        }

        var index = getIndexFromCoor(
            Math.round(mLastMotionX + scrollX), Math.round(mLastMotionY + scrollY)
        )
        if (index != -1 && mAdapter.moveEnable(index).not()
            || isCellInsideVisibleRect(index).not()
        ) index = -1
        if (mergeIndex != -1 && index != mergeIndex) {
            val cellView = mViewHolders[oldPositions[mergeIndex]]
            cellView?.also {
                mAdapter.mergeCancel(it, dragged)
            }
            mergeIndex = -1
        }
        if (index != -1) {
            // oldPositions maps the hovered slot to the item currently shown there, which after
            // gap moves is not necessarily the item with that index.
            if (oldPositions[index] != dragged) {
                val cellView = mViewHolders[oldPositions[index]]

                if (cellView?.let { mAdapter.mergeStart(it, dragged) } == true) {
                    mergeIndex = index
                }
            }
        }
        // The parent redraw covers folder content, whose floating bitmap the parent draws.
        postInvalidate()
        mParentGridView?.postInvalidate()
    }

    //越界时回弹，否则按速度惯性滚动
    private fun snapToDestinationY(velocityY: Int) {
        when {
            // Outside the range with overscroll on, it springs back to the nearest end in 250 ms;
            // otherwise it flings with bounds running mMaxVelocity / 3 pixels past each end, which
            // computeScroll clamps.
            enableVerticalDropOver && scrollY < 0 -> {
                mScroller.startScroll(scrollX, scrollY, 0, 0 - scrollY, 250)
                invalidate()
            }

            enableVerticalDropOver && scrollY > mTotalHeight - height -> {
                mScroller.startScroll(
                    scrollX, scrollY, 0, mTotalHeight - height - scrollY, 250
                )
                invalidate()
            }

            else -> {
                snapToDestinationY(
                    velocityY, -mMaxVelocity / 3, mTotalHeight - height + mMaxVelocity / 3
                )
            }
        }
    }

    private fun snapToDestinationY(velocityY: Int, minY: Int, maxY: Int) {
        // The X bounds span all pages but the X velocity is 0, so the fling moves only vertically.
        mScroller.fling(
            scrollX, scrollY, 0, velocityY, 0, max(0, mTotalPageCount - 1) * width, minY, maxY
        )
        invalidate()
    }


    /**
     * Picks the page to settle on. A slow release, below 1/20 of max velocity, goes to the page
     * nearest by half a width; a fast one goes by direction: positive goes to the next page if
     * already past the current page's start, else back to it, and negative mirrors that. Duration
     * is 600 ms per page width travelled, per half width in the first slow case. Example: width
     * 1080 and 270 px from the page start give 300 ms.
     */
    private fun snapToDestinationX(velocityX: Int) {
        when {
            abs(velocityX) < mMaxVelocity / 20 -> {
                if (scrollX > (mCurPage - 0.5f) * width && scrollX < (mCurPage + 0.5f) * width) {
                    abs(mCurPage * width - scrollX).let { mScroller.startScroll(
                        scrollX,
                        scrollY,
                        mCurPage * width - scrollX,
                        0,
                        Math.round(600 * it / (0.5f * width.toFloat())).toInt()
                    ) }
                } else if (scrollX >= (mCurPage + 0.5f) * width) {
                    abs((mCurPage + 1) * width - scrollX).let { mScroller.startScroll(
                        scrollX,
                        scrollY,
                        (mCurPage + 1) * width - scrollX,
                        0,
                        Math.round((600 * it).toFloat() / width).toInt()
                    ) }
                } else if (scrollX <= (mCurPage - 0.5f) * width) {
                    abs((mCurPage - 1) * width - scrollX).let { mScroller.startScroll(
                        scrollX,
                        scrollY,
                        (mCurPage - 1) * width - scrollX,
                        0,
                        Math.round((600 * it).toFloat() / width).toInt()
                    ) }
                }
            }

            velocityX < 0 -> {
                if (scrollX >= mCurPage * width) {
                    abs(mCurPage * width - scrollX).let { mScroller.startScroll(
                        scrollX,
                        scrollY,
                        mCurPage * width - scrollX,
                        0,
                        Math.round((600 * it).toFloat() / width).toInt()
                    ) }
                } else {
                    abs((mCurPage - 1) * width - scrollX).let { mScroller.startScroll(
                        scrollX,
                        scrollY,
                        (mCurPage - 1) * width - scrollX,
                        0,
                        Math.round((600 * it).toFloat() / width).toInt()
                    ) }
                }
            }

            velocityX > 0 -> {
                if (scrollX <= mCurPage * width) {
                    abs(mCurPage * width - scrollX).let { mScroller.startScroll(
                        scrollX,
                        scrollY,
                        mCurPage * width - scrollX,
                        0,
                        Math.round((600 * it).toFloat() / width).toInt()
                    ) }
                } else {
                    abs((mCurPage + 1) * width - scrollX).let { mScroller.startScroll(
                        scrollX,
                        scrollY,
                        (mCurPage + 1) * width - scrollX,
                        0,
                        Math.round((600 * it).toFloat() / width).toInt()
                    ) }
                }
            }

            else -> null
        }
        invalidate()
    }

    /**
     * Cells are clipped to the canvas clip minus the header band at the top and the bottom padding
     * plus bottom view at the bottom; after the children, the floating drag bitmap is drawn on
     * top.
     */
    override fun dispatchDraw(canvas: Canvas) {
        mRectOrigin.set(canvas.clipBounds)
        rect1.set(mRectOrigin)
        rect1.top = mRectOrigin.top + getCellDrawTop()
        rect1.bottom = mRectOrigin.bottom - getCellDrawBottom()
        super.dispatchDraw(canvas)
        drawDragView(canvas)
    }

    /**
     * Header, bottom view and folder grid draw unclipped, the folder after a full-canvas shadow;
     * every other child, the top shadow view included, is clipped to rect1.
     */
    override fun drawChild(canvas: Canvas, child: View, drawingTime: Long): Boolean {
        return when {
            child == headerView || child == bottomView || child == mFolderGridView -> {
                if (mFolderGridView == child) {
                    drawFolderShadow(canvas)
                }
                super.drawChild(canvas, child, drawingTime)
            }

            else -> {
                canvas.save()
                canvas.clipRect(rect1)
                super.drawChild(canvas, child, drawingTime)
                    .also { canvas.restore() }
            }
        }
    }

    /**
     * Only the top-level grid draws a floating bitmap: the folder's, converted to this grid's
     * coordinates through the folder's position, or this grid's own, which takes precedence. It is
     * drawn 10% larger around the finger minus the grab offset; e.g. a 246 x 150 bitmap covers
     * about 271 x 165.
     */
    private fun drawDragView(canvas: Canvas) {
        if (mParentGridView != null) return
        var dragBitmap: Bitmap? = null
        var dragX = 0F
        var dragY = 0F
        var dragZoomWidth = 0F
        var dragZoomHeight = 0F
        mFolderGridView?.also {
            if (it.draggedBitmap?.isRecycled == false) {
                dragBitmap = it.draggedBitmap
                dragX = it.mLastMotionX - it.draggedOffsetCenterXY.x + it.left
                dragY = it.mLastMotionY - it.draggedOffsetCenterXY.y + it.top
                dragZoomWidth = dragBitmap!!.width * 1.1f / 2
                dragZoomHeight = dragBitmap!!.height * 1.1f / 2
            }
        }
        draggedBitmap?.also { bitmap ->
            if (!bitmap.isRecycled) {
                dragX = mLastMotionX - draggedOffsetCenterXY.x + scrollX
                dragY = mLastMotionY - draggedOffsetCenterXY.y + scrollY
                dragZoomWidth = bitmap.width * 1.1f / 2
                dragZoomHeight = bitmap.height * 1.1f / 2
                dragBitmap = bitmap
            }
        }
        dragBitmap?.also {
            canvas.drawBitmap(it, null, Rect(
                Math.round(dragX - dragZoomWidth),
                Math.round(dragY - dragZoomHeight),
                Math.round(dragX + dragZoomWidth),
                Math.round(dragY + dragZoomHeight)
            ), null)
        }
    }

    /**
     * Scales only the alpha byte by the animation progress and keeps RGB; e.g. alpha 128 at
     * progress 0.5 gives 64.
     */
    private fun drawFolderShadow(canvas: Canvas) {
        mFolderGridView?.also {
            val color = (mFolderShadowColor.ushr(24)
                .times(mFolderAnimProgress)
                .let { Math.round(it) } shl 24) or
                    (mFolderShadowColor and 0xffffff)
            canvas.drawColor(color)
        }
    }

    /**
     * Covers the bottom bar with the same shadow: when first needed, a view of bottomBarHeight is
     * added at the bottom of the activity content, which requires this view's context to be an
     * Activity. Progress 0 or no bar height removes it.
     */
    private fun updateExternalViewShadow(progress: Float) {
        if (progress > 0 && bottomBarHeight > 0) {
            val shadowColor = (progress.times(mFolderShadowColor.ushr(24))
                .let { Math.round(it) } shl 24) or
                    (mFolderShadowColor and 0xffffff)

            if (bottomBarShadow == null) {
                val params = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, bottomBarHeight
                )
                params.gravity = Gravity.BOTTOM
                bottomBarShadow = View(context).also { view ->
                    view.layoutParams = params
                }
                (context as Activity).addContentView(bottomBarShadow, params)
            }
            bottomBarShadow?.apply {
                setBackgroundColor(shadowColor)
                bringToFront()
            }
        } else
            bottomBarShadow?.also {
                val parent = it.parent
                if (parent is ViewGroup) {
                    parent.removeView(it)
                    bottomBarShadow = null
                }
            }
    }

    /**
     * Slot index at a content point: page from the width, then column and row within the page; -1
     * in a gap, outside the rows, or past the item count. Example: 4 columns and 2 rows per page,
     * page 1 row 0 column 1 gives (1 * 2 + 0) * 4 + 1 = 9.
     */
    private fun getIndexFromCoor(x: Int, y: Int): Int {
        val col = getColFromCoor(x)
        val row = getRowFromCoor(y)
        val page = getPageFromCoor(x)
        if (col == -1 || row == -1) return -1
        val index = (page * allowMaxRow + row) * mCellColCount + col
        if (index >= mAdapter.itemCount) return -1
        if (index < -1) BLog.d(
            "linhao", "col:$col, row:$row, page:$page"
        )
        return index
    }

    private fun getPageFromCoor(x: Int) = max(
        0, min(mTotalPageCount, x / width)
    )

    /**
     * Steps across column pitches starting after the inset and half gap; a point in a gap or
     * exactly on a cell's left edge gives -1. Example: inset 48, half gap 0, cell 246: x 300
     * leaves 252, one step leaves 6, so column 1.
     */
    private fun getColFromCoor(x: Int): Int {
        val left = x % width
        var right = left - userLeftRightPadding - mWidthInterval
        var col = 0

        while (right > 0) {
            if (right < mCellWidth) {
                return col
            }
            right -= (mCellWidth + mWidthInterval * 2)
            col++
        }

        return -1
    }

    /**
     * Same walk vertically from the first row's top, limited to allowMaxRow rows, so a point below
     * a page's last row gives -1.
     */
    private fun getRowFromCoor(y: Int): Int {
        var top = y - getCellTopPadding() - mHeightInterval
        var row = 0

        while (top > 0 && row < allowMaxRow) {
            if (top < mCellHeight) {
                return row
            }
            top -= (mCellHeight + mHeightInterval * 2)
            row++
        }
        return -1
    }

    /**
     * Places the gap from points a quarter cell left and right of the finger. Both in the same
     * cell, i.e. the finger over a cell's middle half, gives no change; otherwise moving forward
     * takes the left cell when beyond lastTarget, moving back takes the right cell when before it.
     * Example: lastTarget 2 and the finger across the border of cells 4 and 5 give target 4.
     */
    private fun getTargetFromCoor(x: Int, y: Int): Int {
        if (getRowFromCoor(y) == -1) return -1
        val leftIndex = getIndexFromCoor(x - mCellWidth / 4, y)
        val rightIndex = getIndexFromCoor(x + mCellWidth / 4, y)

        if (leftIndex == -1 && rightIndex == -1) return -1
        if (leftIndex == rightIndex) return -1

        var result = -1
        if (leftIndex > lastTarget && leftIndex > -1) {
            result = leftIndex
        } else if (rightIndex < lastTarget && rightIndex > -1) {
            result = rightIndex
        }

        return result
    }

    /**
     * Home position of a slot in content coordinates; pages sit side by side one view width apart.
     * Example: 4 columns and 2 rows per page, index 9 is column 1, row 2, page 1, row 0 on that
     * page, so x = inset + half gap + one column pitch + width.
     */
    private fun getCoorFromIndex(index: Int, cellTopPadding: Int): Point {
        val col = index % mCellColCount
        val row = index / mCellColCount
        val page = row / allowMaxRow
        val rowInPage = row % allowMaxRow
        return Point(
            ((userLeftRightPadding + mWidthInterval + (mWidthInterval * 2 + mCellWidth) * col) + width * page),
            ((cellTopPadding + mHeightInterval + (mHeightInterval * 2 + mCellHeight) * rowInPage))
        )
    }

    /**
     * Closes the folder grid. The parent's folder cell is rebound only if its holder still shows
     * the folder model. Without refresh the folder is removed at once; otherwise it shrinks and
     * slides onto that cell, or onto its own centre when there is none, while fading and clearing
     * the shadow over 250 ms, and is removed at the end. animEnd runs after removal either way.
     */
    private fun hideFolder(refresh: Boolean = true, animEnd: (() -> Unit)? = null) {
        if (mFolderAnim != null) return
        mFolderGridView?.also { folderGridView ->
            val holder = folderGridView.mFolderInfo!!.let { folderInfo ->
                mViewHolders.get(folderInfo.index)?.let { holder ->
                    if (holder.info == folderInfo.info) holder else null
                }
            }
            holder?.also {
                mAdapter.bindViewHolder(it, it.index)
            }
            if (refresh.not()) {
                mFolderAnimProgress = 0F
                updateExternalViewShadow(mFolderAnimProgress)
                postInvalidate()
                mFolderAnim = null
                removeView(mFolderGridView)
                mFolderGridView = null
                mAdapter.onFolderClosed()
                animEnd?.invoke()
                return
            }

            val oldFolderBounds = Rect(
                folderGridView.left,
                folderGridView.top,
                folderGridView.right,
                folderGridView.bottom
            )
            val targetRect = Rect(
                holder?.root?.left ?: oldFolderBounds.centerX(),
                holder?.root?.top ?: oldFolderBounds.centerY(),
                holder?.root?.right ?: oldFolderBounds.centerX(),
                holder?.root?.bottom ?: oldFolderBounds.centerY()
            )

            // E.g. a 900 x 600 folder shrinking onto a 246 x 150 cell scales to about 0.27 x 0.25.
            val targetScaleY = targetRect.height() / oldFolderBounds.height().toFloat()
            val targetScaleX = targetRect.width() / oldFolderBounds.width().toFloat()
            folderGridView.pivotY = oldFolderBounds.height() / 2F
            folderGridView.pivotX = oldFolderBounds.width() / 2F

            // With the pivot at the centre, shifting left and top by the centre offset lands the
            // folder's centre on the cell's centre.
            val targetLeft = oldFolderBounds.left - (oldFolderBounds.centerX() - targetRect.centerX())
            val targetTop = oldFolderBounds.top - (oldFolderBounds.centerY() - targetRect.centerY())

            val translateX = ObjectAnimator.ofFloat(
                folderGridView, View.X, oldFolderBounds.left.toFloat(), targetLeft.toFloat()
            )
            val translateY = ObjectAnimator.ofFloat(
                folderGridView, View.Y, oldFolderBounds.top.toFloat(), targetTop.toFloat()
            )
            val translateScaleX = ObjectAnimator.ofFloat(
                folderGridView, View.SCALE_X, 1f, targetScaleX
            )
            val translateScaleY = ObjectAnimator.ofFloat(
                folderGridView, View.SCALE_Y, 1f, targetScaleY
            )

            val translateAlpha = ObjectAnimator.ofFloat(
                folderGridView, View.ALPHA, 1f, 0f
            )
            // 阴影透明度进度
            val translateProgress = ValueAnimator.ofFloat(1f, 0f).apply {
                addUpdateListener { animation ->
                    mFolderAnimProgress = animation.animatedValue as Float
                    updateExternalViewShadow(mFolderAnimProgress)
                    postInvalidate()
                }
            }
            mFolderAnim = AnimatorSet().also {
                it.playTogether(
                    translateX,
                    translateY,
                    translateScaleX,
                    translateScaleY,
                    translateAlpha,
                    translateProgress
                )
                it.duration = 250
                it.interpolator = DecelerateInterpolator()
                it.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator?) {
                        super.onAnimationEnd(animation)
                        mFolderAnim = null
                        removeView(mFolderGridView)
                        mFolderGridView = null
                        mAdapter.onFolderClosed()
                        animEnd?.invoke()
                    }
                })
            }.apply { start() }
        }
    }

    /**
     * The smaller of three rows of this grid's pitch plus the folder grid's paddings, and the
     * screen's short side in landscape or long side otherwise, minus twice dip2px(32f).
     */
    private fun getFolderMaxHeight(v: DragGridView): Int {
        return min(
            v.getCellTopPadding() +
                    v.getCellBottomPadding() + 3 * (mCellHeight + mHeightInterval * 2),
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
                min(
                    DensityUtil.getScreenWidth(context),
                    DensityUtil.getScreenHeight(context)
                ) - 2 * DensityUtil.dip2px(context, 32f)
            else max(
                DensityUtil.getScreenWidth(context),
                DensityUtil.getScreenHeight(context)
            ) - 2 * DensityUtil.dip2px(context, 32f)
        )
    }

    /**
     * Ignored while a folder is open; the holder comes from the tag set in ViewHolder's init, and
     * a view without one does nothing.
     */
    override fun onClick(v: View) {
        if (mFolderGridView != null) return
        val holder = v.getTag(R.integer.drawer_date_added_id) as? ViewHolder
        holder?.also {
            when (mAdapter.getItemType(it.index)) {
                ItemType.Normal -> mAdapter.click(it)
                ItemType.Folder -> mAdapter.clickFolder(it)
            }
        }
    }

    /**
     * The adapter gets the long press first; if it declines and the cell may move, a drag starts:
     * Drag state hides the cell, the grab offset is stored and a snapshot becomes the floating
     * bitmap. Example: cell centre (171, 125) and finger (200, 140) with no scroll give offset
     * (29, 15), so the bitmap first appears exactly over the cell.
     */
    override fun onLongClick(v: View): Boolean {
        //文件夹打开时不响应长按
        if (mFolderGridView != null) return false
        (v.getTag(R.integer.drawer_date_added_id) as? ViewHolder)?.also {
            if (mAdapter.longClick(it)) {
                return true
            }
        }
        (v.getTag(R.integer.drawer_date_added_id) as? ViewHolder)?.also {
            val mMoveCell
                    = if (mAdapter.moveEnable(it.index)) it else null
            if (mMoveCell != null) {
                dragged = mMoveCell.index
                lastTarget = dragged
                draggedData = mMoveCell.info
                state = State.Drag

                val coor = getCoorFromIndex(dragged, getCellTopPadding())
                val offX = coor.x + mCellWidth.div(2F).let { Math.round(it) }
                val offY = coor.y + mCellHeight.div(2F).let { Math.round(it) }
                draggedOffsetCenterXY.set(
                    mLastMotionX.toInt() + scrollX - offX,
                    mLastMotionY.toInt() + scrollY - offY
                )

                draggedBitmap = BitmapUtil.getViewBitmap(it.root, mCellWidth, mCellHeight)
                postInvalidate()
                mParentGridView?.postInvalidate()
                return true
            }
        }
        return false
    }

    /**
     * An open folder handles the request instead. Returns true whenever the state is not Idle;
     * Edit goes to Idle, while Drag is left as is.
     */
    fun exitEditMode(): Boolean {
        mFolderGridView?.also {
            return it.exitEditMode()
        }
        return if (mState != State.Idle) {
            if (mState == State.Edit) state = State.Idle
            true
        } else {
            false
        }
    }

    // 不在此关闭文件夹，始终返回 false
    fun exitFolderShow(refresh: Boolean = true, function: (() -> Unit)? = null): Boolean {
        return false
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    /**
     * Idle and Edit recycle the floating bitmap and drop draggedData only when a bitmap exists;
     * Drag shows every holder as Edit except the dragged one, which becomes invisible. Only on a
     * real change is the new state copied to a parent grid and reported to the adapter.
     */
    var state: State
        get() = mState
        set(value) {
            if (mState != value) {
                if (value == State.Idle) {
                    draggedBitmap?.also {
                        it.recycle()
                        draggedBitmap = null
                        draggedData = null
                        postInvalidate()
                        mParentGridView?.postInvalidate()
                    }
                    var i = 0
                    val count = mViewHolders.size()
                    while (i < count) {
                        mViewHolders.valueAt(i).state = State.Idle
                        i++
                    }
                } else if (value == State.Edit) {
                    draggedBitmap?.also {
                        it.recycle()
                        draggedBitmap = null
                        draggedData = null
                        postInvalidate()
                        mParentGridView?.postInvalidate()
                    }
                    var i = 0
                    val count = mViewHolders.size()
                    while (i < count) {
                        mViewHolders.valueAt(i).state = State.Edit
                        i++
                    }
                } else if (value == State.Drag) {
                    var i = 0
                    val count = mViewHolders.size()
                    while (i < count) {
                        mViewHolders.valueAt(i).also { it.state = State.Edit }
                        i++
                    }
                    if (dragged != -1) {
                        mViewHolders.get(dragged)?.also { it.state = State.Drag }
                    }
                }
                mState = value
                mParentGridView?.state = mState
                mAdapter.onStateChange(mState)
            }
        }

    //获取当前显示区域Childview状态
    private fun getCellState(index: Int): State = when (mState) {
        // Gives newly bound holders the same look as those already shown: under Drag only the
        // dragged index is marked Drag.
        State.Idle -> State.Idle
        State.Edit -> State.Edit
        State.Drag -> when (index) {
            dragged -> when (dragged) {
                -1 -> State.Edit
                else -> State.Drag
            }

            else -> State.Edit
        }
    }

    /**
     * Entering a non-zero state resyncs the current page from scrollX, so snapToDestinationX
     * measures from the page where the gesture began; dropping to 0 remembers the previous state
     * for fling resumption.
     */
    private fun setTouchState(touchState: Int) {
        if (touchState != mTouchState) {
            when (touchState) {
                0 -> {
                    mTouchLastState = mTouchState
                    mTouchState = touchState
                }

                else -> {
                    mTouchState = touchState
                    updatePageIndex(mTotalPageCount, scrollX / width)
                }
            }
        }
        // Every call that leaves the state at 0, including each DOWN with no scroll running,
        // clears all drag bookkeeping.
        when (mTouchState) {
            0 -> {
                lastTarget = -1
                dragged = -1
                mergeIndex = -1
                draggedData = null
            }
        }
    }

    sealed class State {
        object Idle : State()
        object Edit : State()
        object Drag : State()
    }

    /**
     * Removes the item at index with animation: its cell is hidden, every other shown cell slides
     * to the slot it will have afterwards, and the adapter removal plus refresh run when the last
     * slide ends, or at once if nothing moves. Example: with cells 0-5 shown, removing 2 slides 3,
     * 4 and 5 one slot back.
     */
    fun removeIndex(index: Int, function: (() -> Unit)? = null) {
        val removeHolder = mViewHolders[index]
        removeHolder?.let { it.root.visibility = View.GONE }
        val removeIndex = index
        // lastTarget moves back one when the adapter reports removal of an item before it; the
        // hidden cell is made visible again before the refresh rebinds holders.
        val finish: () -> Unit = {
            if (mAdapter.removeItem(removeIndex) && lastTarget > 0 && removeIndex < lastTarget) lastTarget -= 1
            removeHolder?.root?.visibility = View.VISIBLE
            function?.also { it() }
            doNotifyDataChange()
        }
        // Counts running slides; each end or cancel lowers it, and finish runs when it reaches 0.
        var animationCounts = 0
        // 所有位移动画结束后再真正删除数据
        val listener = object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                animation?.removeAllListeners()
                animationCounts--
                if (animationCounts == 0) finish()
            }

            override fun onAnimationCancel(animation: Animator?) = onAnimationEnd(animation)

            override fun onAnimationStart(animation: Animator?) {
            }
        }
        var j = 0
        val size = mViewHolders.size()
        while (j < size) {
            val value = mViewHolders.valueAt(j)
            val key = mViewHolders.keyAt(j)
            var index = key
            if (index != removeIndex) {
                if (index > removeIndex) {
                    index -= 1
                }
                // A cell already displayed at its after-removal slot through drag translation does
                // not animate.
                val newOrder = if (newPositions[key] != -1) newPositions[key] else key
                if (newOrder != index) {
                    val oldCoor = getCoorFromIndex(index, getCellTopPadding())
                    // The slide is measured from the layout position and current translation, so
                    // it ends exactly on the target slot.
                    val _pos = Point(
                        oldCoor.x - value.root.left, oldCoor.y - value.root.top
                    )
                    value.root.animate().cancel()
                    value.root.animate().apply {
                        xBy(_pos.x - value.root.translationX)
                        yBy(_pos.y - value.root.translationY)
                        duration = 200
                        setListener(listener)
                    }.start()
                    animationCounts++
                }
            }
            j++
        }
        if (animationCounts == 0) finish()
    }

    /**
     * Recomputes where each movable item shows with the gap at destination. Dragging forward,
     * items after dragged up to destination shift to the previous movable slot; dragging back,
     * items from destination up to dragged shift to the next one; the rest return home. Changed
     * items slide in 200 ms and both maps are updated. Example: dragging 1 to 3 with all movable
     * shows items 2 and 3 at slots 1 and 2, and oldPositions[3] becomes 1.
     */
    private fun animateGap(destination: Int) {
        val itemCount = mAdapter.itemCount
        var target = -1
        var i = 0
        while (i < itemCount) {
            if (mAdapter.moveEnable(i)) {
                if (i == dragged) {
                    oldPositions[destination] = dragged
                    i++
                    continue
                }

                if (dragged < destination
                    && i >= (dragged + 1)
                    && i <= destination
                ) {
                    target = i
                    // Skips slots whose items may not move.
                    while (--target > 0) {
                        if (mAdapter.moveEnable(target).not()) continue
                        break
                    }
                } else if (destination < dragged
                    && i >= destination
                    && i < dragged
                ) {
                    target = i
                    while (++target < mAdapter.itemCount - 1) {
                        if (mAdapter.moveEnable(target).not()) continue
                        break
                    }
                } else {
                    target = i
                }
                val oldOrder = if (newPositions[i] != -1) newPositions[i] else i
                if (oldOrder != target) {
                    mViewHolders[i]?.also { holder ->
                        val coor = getCoorFromIndex(target, getCellTopPadding())
                        val viewCoor = Point(
                            coor.x - holder.root.left, coor.y - holder.root.top
                        )
                        holder.root.animate().cancel()
                        holder.root.animate().apply {
                            xBy(viewCoor.x - holder.root.translationX)
                            yBy(viewCoor.y - holder.root.translationY)
                            duration = 200
                            start()
                        }
                    }
                    newPositions[i] = target
                    oldPositions[target] = i
                }
            }
            i++
        }
    }

    fun getCurPagerIndex() = mCurPage
    fun getTotalPagerCount() = mTotalPageCount

    fun isEditModel() = mState != State.Idle
    fun isFolderShowing() = mFolderGridView != null

    /**
     * A pending merge is handed to the adapter with the hovered cell's holder; otherwise the
     * position record is reset and, if the item actually moved, the adapter reorders and all
     * holders are refreshed, which clears drag translations.
     */
    private fun reorderChildren() {
        when {
            mergeIndex != -1 && mViewHolders[oldPositions[mergeIndex]] != null -> {
                mAdapter.mergeFinish(mViewHolders[oldPositions[mergeIndex]], dragged)
            }

            else -> {
                updatePositionRecord()
                if (dragged != lastTarget) {
                    mAdapter.onOrderChange(dragged, lastTarget)
                    updateShowHolders(true)
                }
            }
        }
    }

    /**
     * Base for adapter cells: only this grid sets index, and state maps to visibility, hiding the
     * dragged cell while its bitmap is drawn.
     */
    abstract class ViewHolder(internal val root: View) {
        var index = -1
            internal set

        open var state: State = State.Idle
            set(value) {
                field = value
                when (value) {
                    State.Drag -> root.visibility = View.INVISIBLE
                    else -> root.visibility = View.VISIBLE
                }
            }

        abstract val info: GridSiteModel

        /**
         * Tags the root so onClick and onLongClick can find the holder from the clicked view.
         */
        init {
            val cell by Weak { this }
            root.setTag(R.integer.drawer_date_added_id, cell)
        }
    }

    companion object
}
