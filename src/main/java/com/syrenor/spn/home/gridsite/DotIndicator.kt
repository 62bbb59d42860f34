package com.syrenor.spn.home.gridsite

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.view.View
import com.syrenor.base.util.DensityUtil

/**
 * Draws a centred row of dots along the bottom edge and fills the dot at curSelected with the
 * darker paint. Changing dotTotal or curSelected schedules a redraw only when the value actually
 * changes, and the view draws nothing for fewer than two dots.
 */
class DotIndicator(context: Context) : View(context) {

    var dotTotal = 0
        set(value) {
            if (field != value) {
                field = value
                postInvalidate()
            }
        }

    /**
     * The getter clamps the value to the last dot. For example, with a total of 3 and a stored
     * value of 5 it returns 2, and with a total of 0 it returns -1.
     */
    var curSelected = 0
        get() = if (field >= dotTotal) dotTotal - 1 else field
        set(value) {
            if (field != value) {
                field = value
                postInvalidate()
            }
        }

    private var mSelectedPaint: Paint? = null
    private var mUnSelectedPaint: Paint? = null

    private var mDotInterval = 0

    private var mDotRadius = 0f

    init {
        mSelectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = SELECTED_COLOR }
        mUnSelectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = UNSELECTED_COLOR }
        // The radius (3dp) and the gap between dots (6dp) are converted to pixels once, at
        // construction.
        mDotRadius = DensityUtil.dip2px(context, 3f).toFloat()
        mDotInterval = DensityUtil.dip2px(context, 6f)
    }

    companion object {
        private val SELECTED_COLOR = 0xFF666666.toInt()
        private val UNSELECTED_COLOR = 0xFFCCCCCC.toInt()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (dotTotal < 2) {
            return
        }
        // Centre of the first dot, chosen so the row is centred. With width 100, radius 3, gap 6
        // and 3 dots, the row is 30 wide, so the centres fall at 38, 50 and 62.
        var startX =
            (width - (2 * mDotRadius * dotTotal + mDotInterval * (dotTotal - 1))) / 2f + mDotRadius
        // The dots' bottom edges touch the view's bottom edge.
        val startY = height - mDotRadius
        for (i in 0 until dotTotal) {
            canvas.drawCircle(
                startX,
                startY,
                mDotRadius,
                if (i == curSelected) mSelectedPaint else mUnSelectedPaint
            )
            startX += (2 * mDotRadius + mDotInterval)
        }
    }
}
