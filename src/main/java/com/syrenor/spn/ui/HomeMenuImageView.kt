/*
 * An ImageView that can paint a filled rounded rectangle and a small alert drawable behind its own
 * image. The background colour is read from a resource and split into alpha, red, green and blue
 * fields, which onDraw applies to the fill paint on every draw. initTheme refreshes those fields
 * and redraws, so a theme change shows without rebuilding the view. super.onDraw runs last, so the
 * image is painted over both extras.
 */
package com.syrenor.spn.ui

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView

import browser.privatebrowser.webbrowser.videodownloader.R

import com.syrenor.base.util.ColorUtil
import com.syrenor.base.util.DensityUtil

/**
 * 可选绘制圆角矩形背景和提示图标的 ImageView
 */
class HomeMenuImageView : ImageView {

    private var isShowBackground = false

    private var mPaint2: Paint? = null
    private var mHighLightPaint: Paint? = null
    private var mPaintColor = 0
    private var red = 0
    private var green = 0
    private var blue = 0
    private var mAlpha = 0
    private var mAlertDrawable: Drawable? = null
    private var mAlertSize = 0
    private var mAlertMarginTop = 0
    /**
     * Converted from 14dp in init; onDraw uses it as the alert icon's horizontal offset from the
     * view's centre, not as a height.
     */
    private var mLineHeight = 0


    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    private fun init() {
        // Pixel sizes are worked out once here, so they follow the density at construction time.
        mAlertSize = DensityUtil.dip2px( context, 9.0f)
        mAlertMarginTop = DensityUtil.dip2px( context, 17.0f)

        mPaint2 = Paint()
        mPaint2!!.style = Paint.Style.FILL
        mPaint2!!.isAntiAlias = true
        mPaintColor = resources.getColor(R.color.color_F2F3F5)
        red = Color.red(mPaintColor)
        green = Color.green(mPaintColor)
        blue = Color.blue(mPaintColor)
        mAlpha = Color.alpha(mPaintColor)
        mLineHeight = DensityUtil.dip2px( context, 14.0f)
        mHighLightPaint = Paint().apply {
            color = ColorUtil.G13[0]
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        initTheme()
    }

    override fun onDraw(canvas: Canvas) {
        if (isShowBackground && mPaint2 != null) {
            // The stored channels are applied on each draw, so values updated by initTheme are
            // used on the next redraw.
            mPaint2!!.setARGB(mAlpha, red, green, blue)
            //绘制圆角矩形
            canvas.drawRoundRect(
                RectF( DensityUtil.dip2px( context, 8.0f).toFloat(), 0f,
                    ( width -  DensityUtil.dip2px( context, 8.0f)).toFloat(),  height.toFloat()),  DensityUtil.dip2px( context, 16.0f)
                    .toFloat(),  DensityUtil.dip2px( context, 16.0f).toFloat(), mPaint2!!)
        }

        // 绘制提示图标
        mAlertDrawable?.let {
            // Example at density 2 on a 200px-wide view: left = 100 + 28 = 128, right = 146, top =
            // 34, bottom = 52.
            val left: Int = ( width / 2) + mLineHeight
            val right = left + mAlertSize
            val top: Int = mAlertMarginTop
            val bottom = top + mAlertSize
            if (null != it) {
                it.setBounds(left, top, right, bottom)
                mAlertDrawable?.draw(canvas)
            }
        }
        // Drawn after the extras, so the image covers the alert icon wherever they overlap.
        super.onDraw(canvas)
    }

    fun setAlertDrawable(alertDrawable: Drawable?) {
        this.mAlertDrawable = alertDrawable
        invalidate()
    }

    fun setShowBackground(showBackground: Boolean) {
        // Does not call invalidate, so the change appears only on the next redraw.
        this.isShowBackground = showBackground
    }

    fun initTheme() {
        mPaintColor = resources.getColor(R.color.color_F2F3F5)
        mHighLightPaint?.color = ColorUtil.G13[0]
        red = Color.red(mPaintColor)
        green = Color.green(mPaintColor)
        blue = Color.blue(mPaintColor)
        mAlpha = Color.alpha(mPaintColor)
        invalidate()
    }

}
