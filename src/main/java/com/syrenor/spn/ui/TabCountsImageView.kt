/*
 * An image view showing a tab icon with the tab count drawn over it. The count is drawn by copying
 * one cell out of a strip bitmap split into 20 equal-width cells. initTheme picks the icon from
 * the traceless and dark flags and the strip from the dark flag, then redraws. setText stores the
 * count, and onDraw paints the cell for that count after the icon.
 */
package com.syrenor.spn.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.widget.ImageView

import browser.privatebrowser.webbrowser.videodownloader.R

import com.syrenor.base.util.DensityUtil

class TabCountsImageView : ImageView {
    // 显示的标签页数量
    private var mNumber = 0
    private lateinit var mPaint2: Paint
    private var mNumBitmap:Bitmap?=null
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet):super(context,attrs){
        init()
    }

    private var mPaintColor = 0
    private var mAlpha = 0
    private var red = 0
    private var green = 0
    private var blue = 0
    private fun init() {
        mNumber = 1
        mPaint2 = Paint()
        mPaint2.style = Paint.Style.FILL
        mPaint2.isAntiAlias = true
        mPaintColor = resources.getColor(R.color.home_bottom_btn_ripple_color)
        red = Color.red(mPaintColor)
        green = Color.green(mPaintColor)
        blue = Color.blue(mPaintColor)
        mAlpha = Color.alpha(mPaintColor)
        initTheme(false)
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawText(canvas)
    }

    /**
     * The cell's top-left corner starts at the view centre. It is moved left by 8dp and up by 5dp,
     * or left by only 5.5dp for counts of 10 or more. In traceless mode it is placed right of and
     * below the centre instead.
     */
    private fun drawText(canvas: Canvas) {
        var textWidth =
            width / 2.0f - DensityUtil.dip2px(context, 8f)
        var textHeight =
            height / 2.0f - DensityUtil.dip2px(context, 5f)
        // 判断是不是两位数
        if (mNumber >= 10) {
            textWidth =
                width / 2.0f - DensityUtil.dip2px(context, 5.5f)
        }
        if (isTraceless) {
            textWidth =
                width / 2.0f + DensityUtil.dip2px(context, 0f)
            textHeight =
                height / 2.0f + DensityUtil.dip2px(context, 2f)
            if (mNumber >= 10) {
                textWidth =
                    width / 2.0f + DensityUtil.dip2px(context, 1f)
            }
        }
        // Counts above 15 are clamped, and the stored mNumber itself is overwritten.
        if(mNumber>15){
            mNumber=15
        }
        mNumBitmap?.let {
            // Cell n starts at (stripWidth / 20) * (n - 1). For example, a 400px strip has 20px
            // cells, so count 3 copies x 40 to 60. The destination is the same size, so the cell
            // is drawn unscaled.
            val left=((it.width.toFloat()/20)*(mNumber-1)).toInt()
            canvas.drawBitmap(it,Rect(
                left,0,left+it.width/20,it.height),
                Rect(textWidth.toInt(),textHeight.toInt(),
                    textWidth.toInt()+it.width/20,
                    textHeight.toInt()+it.height
                ),null)
        }

    }

    private var isTraceless: Boolean = false

    /**
     * Re-runs initTheme with the stored dark flag so the icon switches to or from the traceless
     * image.
     */
    fun setTraceless(isTraceless: Boolean) {
        this.isTraceless = isTraceless
        initTheme(isDark)
    }

    fun setText(number: Int) {
        mNumber = number
        invalidate()
    }

    private var isDark = false

    /**
     * Traceless takes priority over dark when choosing the icon, while the number strip depends
     * only on isDark. The strip bitmap is decoded again on every call.
     */
    fun initTheme(isDark: Boolean) {
        this.isDark = isDark
        setImageResource(
            if(isTraceless)R.drawable.menubar_notrace_day
            else if (isDark) R.drawable.abc_menu_lable_n else R.drawable.adc_icon_tabs
        )
        mPaintColor = resources.getColor(R.color.home_bottom_btn_ripple_color)
        mNumBitmap = if (isDark)
            BitmapFactory.decodeResource(resources, R.drawable.home_toolbar_tag_number_n)
        else
            BitmapFactory.decodeResource(resources, R.drawable.home_toolbar_tag_number_d)
        red = Color.red(mPaintColor)
        green = Color.green(mPaintColor)
        blue = Color.blue(mPaintColor)
        mAlpha = Color.alpha(mPaintColor)
        invalidate()
    }
}
