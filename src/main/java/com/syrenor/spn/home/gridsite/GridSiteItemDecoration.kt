/*
 * Draws group titles in a list using the posToData lookup from position to group name.
 * getItemOffsets reserves mSectionHeight above each item whose group differs from the previous
 * position's, onDraw writes the title into that gap, and onDrawOver paints a sticky header for the
 * first visible item's group. All three rely on posToData, so while it is null nothing is reserved
 * or drawn. mTextPaint and mBounds are shared scratch state reused on every draw.
 */
package com.syrenor.spn.home.gridsite

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syrenor.base.util.DensityUtil

/**
 * 简单说明：在每组首项上方绘制分组标题，并在顶部吸顶显示当前分组
 */
class GridSiteItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    /**
     * Called with position - 1 and firstPosition + 1 as well, so it must accept -1 and positions
     * past the end; a null result means no group.
     */
    var posToData: ((pos: Int) -> String?)? = null
    private val paddingStart = DensityUtil.dip2px(context, 16F)
    private val mOverBgColor = 0XFFFFFFFF.toInt()
    private val mSectionHeight = DensityUtil.dip2px(context, 40F)
    private val mOverBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mTextSize = DensityUtil.dip2px(context, 13F)
    private val mTextColor = 0XFF000000.toInt()
    private val mTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Only valid right after getTextBounds fills it, since drawSection and onDrawOver both
     * overwrite it.
     */
    private val mBounds = Rect()
    var enableOverTop = true

    init {
        mOverBgPaint.color = mOverBgColor
        mTextPaint.textSize = mTextSize.toFloat()
        mTextPaint.color = mTextColor
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        var left = parent.paddingLeft
        var right = parent.width - parent.paddingRight
        val childCount = parent.childCount

        for (i in 0 until childCount) {
            val child = parent.getChildAt(i)
            val params = child.layoutParams as RecyclerView.LayoutParams
            val position = params.viewLayoutPosition
            // A title is drawn when the group differs from the previous position's, or when the
            // previous lookup is null, as at position 0. This matches the space reserved in
            // getItemOffsets.
            posToData?.invoke(position)?.let {
                val prePosition = position - 1
                posToData?.invoke(prePosition)?.also { preSection ->
                    if (preSection != it) {
                        drawSection(c, left, right, child, params, it)
                    }
                } ?: drawSection(c, left, right, child, params, it)
            }
        }
    }

    private fun drawSection(
        canvas: Canvas,
        left: Int,
        right: Int,
        child: View,
        params: RecyclerView.LayoutParams,
        section: String
    ) {
        mTextPaint.getTextBounds(section, 0, section.length, mBounds)
        // Centres the text in the gap above the top margin: with mSectionHeight 40 and text height
        // 10, the baseline is 15 px above the gap bottom.
        canvas.drawText(
            section,
            paddingStart.toFloat(),
            (child.top - params.topMargin - (mSectionHeight / 2 - mBounds.height() / 2)).toFloat(),
            mTextPaint
        )
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        // The cast fails for any layout manager that is not a LinearLayoutManager or a subclass of
        // it.
        val layoutManager = parent.layoutManager as LinearLayoutManager
        val firstPosition = layoutManager.findFirstVisibleItemPosition()
        if (!enableOverTop || firstPosition < 0) {
            return
        }
        posToData?.invoke(firstPosition)?.also {
            // If no view holder is found, height and top fall back to 0, so a following new group
            // shifts the header up by the full mSectionHeight.
            val lastChild = parent.findViewHolderForLayoutPosition(firstPosition)?.itemView
            val lastChildHeight: Int = lastChild?.height ?: 0
            val lastChildTop: Int = lastChild?.top ?: 0
            var withSaved = false
            posToData?.invoke(firstPosition + 1)?.also { nextSection ->
                val  b: Boolean = (it != nextSection)
                // Push-up effect: with mSectionHeight 40 and the first item's bottom at 25, a new
                // next group shifts the header by -15 so it ends where the item ends.
                if (b && (lastChildHeight + lastChildTop < mSectionHeight)) {
                    c.save()
                    withSaved = true
                    c.translate(0F, (lastChildHeight + lastChildTop - mSectionHeight).toFloat())
                }
            }

            c.drawRect(
                parent.paddingLeft.toFloat(),
                parent.paddingTop.toFloat(),
                (parent.right - parent.paddingRight).toFloat(),
                (parent.paddingTop + mSectionHeight).toFloat(),
                mOverBgPaint
            )
            mTextPaint.getTextBounds(it, 0, it.length, mBounds)
            c.drawText(
                it,
                paddingStart.toFloat(),
                (parent.paddingTop + mSectionHeight - (mSectionHeight / 2 - mBounds.height() / 2)).toFloat(),
                mTextPaint
            )

            // Restores only when save was called, keeping the canvas save and restore calls
            // paired.
            if (withSaved) {
                c.restore()
            }
        }
    }

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        posToData?.also {
            val position =
                (view.layoutParams as RecyclerView.LayoutParams).viewLayoutPosition
            it.invoke(position)?.let { section ->
                val preSection = it.invoke(position - 1)
                preSection?.also { pre ->
                    if (pre != section) {
                        // The same rule as onDraw; other items keep the offsets set by the
                        // superclass.
                        outRect.set(0, mSectionHeight, 0, 0)
                    }
                } ?: outRect.set(0, mSectionHeight, 0, 0)
            }
        }
    }
}
