/*
 * An ImageView that clips its drawing to a rounded rectangle, rounding only the corners whose bits
 * are set in cornerDirection with radius as each corner's x and y radius, and drawing as a plain
 * ImageView when radius is 0 or no corner bit is set.
 */
package com.syrenor.spn.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

import com.syrenor.spn.R

class RoundImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {
    var radius = 0f
    private val mRadii = FloatArray(8)
    /**
     * Bitmask of the DIRECTION_ flags. The default -1 has every bit set, so all four checks in
     * onDraw pass; the styleable value read in init defaults to 0, which sets no corners.
     */
    var cornerDirection = DIRECTION_NONE
    private val mRectF = RectF()
    private val mPath = Path()
    override fun onDraw(canvas: Canvas) {
        val directionLeftTop = cornerDirection and DIRECTION_LEFT_TOP != 0
        val directionRightTop = cornerDirection and DIRECTION_RIGHT_TOP != 0
        val directionLeftBottom = cornerDirection and DIRECTION_LEFT_BOTTOM != 0
        val directionRightBottom = cornerDirection and DIRECTION_RIGHT_BOTTOM != 0
        if (radius == 0f || !(directionLeftTop || directionRightTop || directionLeftBottom || directionRightBottom)) {
            super.onDraw(canvas)
        } else {
            // Saving and restoring around super.onDraw keeps the clip from staying on the canvas.
            // Example: radius 20 with LEFT_TOP | RIGHT_TOP (3) fills the radii as 20, 20, 20, 20,
            // 0, 0, 0, 0.
            canvas.save()
            mPath.reset()
            // Radii pairs in Path order: top-left, top-right, bottom-right, bottom-left
            mRadii[0] = (if (directionLeftTop) radius else 0).toFloat()
            mRadii[1] = (if (directionLeftTop) radius else 0).toFloat()
            mRadii[2] = (if (directionRightTop) radius else 0).toFloat()
            mRadii[3] = (if (directionRightTop) radius else 0).toFloat()
            mRadii[4] = (if (directionRightBottom) radius else 0).toFloat()
            mRadii[5] = (if (directionRightBottom) radius else 0).toFloat()
            mRadii[6] = (if (directionLeftBottom) radius else 0).toFloat()
            mRadii[7] = (if (directionLeftBottom) radius else 0).toFloat()
            // Whole view bounds, padding included.
            mRectF[0f, 0f, width.toFloat()] = height.toFloat()
            mPath.addRoundRect(mRectF, mRadii, Path.Direction.CW)
            canvas.clipPath(mPath)
            super.onDraw(canvas)
            canvas.restore()
        }
    }

    companion object {
        const val DIRECTION_LEFT_TOP = 1
        const val DIRECTION_RIGHT_TOP = 1 shl 1
        const val DIRECTION_RIGHT_BOTTOM = 1 shl 2
        const val DIRECTION_LEFT_BOTTOM = 1 shl 3
        const val DIRECTION_NONE = -1
    }

    /**
     * Without attrs, radius stays 0, so onDraw draws unclipped until radius and cornerDirection
     * are set.
     */
    init {
        if (attrs != null) {
            val a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView)
            // Styleable indices: 0 = corner direction flags, 1 = corner radius
            radius = a.getDimensionPixelSize(1, 0).toFloat()
            cornerDirection = a.getInt(0, 0)
            a.recycle()
        }
    }
}
