/*
 * Draws section headers for a RecyclerView, using posToData to map an adapter position to its
 * section title. getItemOffsets reserves mSectionHeight above each item whose title differs from
 * the previous position's. onDraw paints a divider line and the title into that gap. onDrawOver
 * can paint a sticky header for the first visible item, which is pushed upward as the next section
 * arrives. Nothing is reserved or drawn until setPosToData supplies the mapping, and the sticky
 * header is skipped while drawOverEnable is false.
 */
package com.syrenor.spn.history

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextPaint
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syrenor.base.util.DensityUtil

class GroupItemDecoration(context: Context): RecyclerView.ItemDecoration() {

    private val paddingStart = DensityUtil.dip2px(context,16f)

    private val mOverBgColor = 0XFFEDEDED.toInt()
    private val mSectionHeight = DensityUtil.dip2px(context,37f)
    private val mTextSize = DensityUtil.dip2px(context,12f)
    private val mTextColor = 0XFF666666.toInt()

    private val mOverBgPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
    private val mLinePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val mBounds = Rect()

    private var drawOverEnable: Boolean = false

    /**
     * Callers also pass position - 1, so the first item asks for -1. A null title for the previous
     * position makes the current item open a section.
     */
    private var posToData: ((Int) -> String?)? = null

    init {
        mOverBgPaint.color = mOverBgColor
        mTextPaint.textSize = mTextSize.toFloat()
        mTextPaint.color = mTextColor
        mLinePaint.strokeWidth = DensityUtil.dip2px(context,1f).toFloat()
        mLinePaint.color = 0X1A000000
    }

    fun setPosToData(posToData: ((Int) -> String?)?) {
        this.posToData = posToData
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
        val left: Int = parent.paddingLeft
        val right: Int = parent.width - parent.paddingRight
        val childCount: Int = parent.childCount
        for (i in 0 until childCount) {
            val view: View = parent.getChildAt(i)
            val params: RecyclerView.LayoutParams = view.layoutParams as RecyclerView.LayoutParams
            val position: Int = params.viewAdapterPosition
            if (params.isItemRemoved) {
                // 被移除的item整体下移自身高度
                view.layout(view.left, view.top + view.height, view.right, view.bottom)
            }

            // Negative positions such as NO_POSITION, for views that are not bound, are skipped.
            val getSectionTitle = if(position >= 0) posToData else null
            if (getSectionTitle == null) {
                continue
            }
            val title = getSectionTitle(position) ?: continue
            // A header is drawn when the previous title is null or different. For titles A, A, B,
            // headers go above positions 0 and 2, matching the space getItemOffsets reserved.
            val lastTitle = getSectionTitle(position - 1)
            if (lastTitle == null) {
                drawSection(c, left, right, view, params, title)
            } else if (lastTitle != title) {
                drawSection(c, left, right, view, params, title)
            }
        }

    }

    private fun drawSection(canvas: Canvas?, i: Int, i1: Int, view: View, params: RecyclerView.LayoutParams, s: String) {
        // Top of the reserved gap (view top minus margin minus mSectionHeight), moved down by the
        // line width and following translationY during animations. The line runs from x=0 to the
        // right edge passed as i1.
        var f = view.top.toFloat() - params.topMargin - mSectionHeight + mLinePaint.strokeWidth + view.translationY
        canvas?.drawLine(0f, f, i1.toFloat(), f, mLinePaint)
        // title居中显示 / bottom: text baseline, top: 顶部到baseline的距离, bottom: 底部到baseline的距离
        val fontMetrics: Paint.FontMetrics = mTextPaint.getFontMetrics()
        // With top=-14 and bottom=4 this gives 5. The baseline is placed that far above the item's
        // top edge, inside the reserved gap.
        val baseLine = -(fontMetrics.top + fontMetrics.bottom) / 2f
        canvas?.drawText(s, paddingStart.toFloat(), view.top.toFloat() - params.topMargin - baseLine + view.translationY, mTextPaint)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        if (!drawOverEnable) return
        // Requires a LinearLayoutManager or a subclass, because the cast throws otherwise.
        val layoutManager = parent.layoutManager as LinearLayoutManager
        val firstPosition = layoutManager.findFirstVisibleItemPosition()
        if (firstPosition < 0) {
            return
        }
        val section = posToData?.invoke(firstPosition) ?: return
        val firstHolder = parent.findViewHolderForLayoutPosition(firstPosition)
        val firstHeight = firstHolder?.itemView?.height ?: 0
        val firstTop = firstHolder?.itemView?.top ?: 0

        val nextSection: String? = posToData?.invoke(firstPosition + 1)
        // The header moves only when the next item starts a new section and the first item's
        // bottom (top + height) is above mSectionHeight. For example, height 100 and top -80 give
        // a bottom of 20.
        val needToMove: Boolean = nextSection != null && nextSection != section && firstHeight + firstTop < mSectionHeight

        var translateY = 0f
        if (needToMove) {
            // With a bottom of 20 and a 37px header, translateY = -17. That puts the header's
            // bottom edge on the first item's bottom, so the next section appears to push it out.
            translateY = (firstHeight + firstTop - mSectionHeight).toFloat()
            // save and restore both depend on needToMove, so the translation never leaks into
            // later drawing.
            c.save()
            c.translate(0f, translateY)
        }

        c.drawRect(parent.paddingLeft.toFloat(), parent.paddingTop.toFloat(),
                (parent.right - parent.paddingRight).toFloat(),
                (parent.paddingTop + mSectionHeight).toFloat(), mOverBgPaint)

        mTextPaint.getTextBounds(section, 0, section.length, mBounds)
        // For a 37px header and text 10px high, integer division gives paddingTop + 37 - (18 - 5)
        // = paddingTop + 24, which roughly centers the text.
        c.drawText(section, paddingStart.toFloat(), (parent.paddingTop + mSectionHeight - (mSectionHeight / 2 - mBounds.height() / 2)).toFloat(), mTextPaint)

        if (needToMove) {
            c.restore()
        }

    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // Same rule as onDraw: reserve mSectionHeight above an item that opens a section, and
        // leave every other offset at zero.
        val getSectionTitle = if(posToData != null) posToData else null
        if (getSectionTitle == null) {
            return
        }
        val position = (view.layoutParams as RecyclerView.LayoutParams).viewAdapterPosition
        if (position < 0) {
            return
        }
        val title: String = getSectionTitle?.invoke(position) ?: return
        val lastTitle: String? = getSectionTitle?.invoke(position - 1)
        if (lastTitle == null) {
            outRect.set(0, mSectionHeight, 0, 0)
        } else if (lastTitle != title) {
            outRect.set(0, mSectionHeight, 0, 0)
        }
    }

}
