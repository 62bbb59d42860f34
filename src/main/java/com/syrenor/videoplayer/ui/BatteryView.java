/*
 * Draws a small white battery icon: an outlined rounded body, a filled cap at its left edge, and a
 * fill bar inside the body whose length follows the charge level. initView computes the geometry
 * once in pixels from dp sizes, except the inner padding, which is a raw pixel count. onDraw
 * rebuilds only the fill rectangle on each pass from mPower, so setPower just stores the level and
 * calls invalidate to trigger a redraw.
 */
package com.syrenor.videoplayer.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.syrenor.videoplayer.utils.ViewUtils;

public class BatteryView extends View {

    private Paint mBatteryPait;
    private Paint mPowerPaint;

    private float mCapWidth;    //电池头的宽度
    private float mCapHeight;   //电池头的高度
    private float mBatteryHeight;   //电池的高度
    private float mBatteryWidth;    //电池的宽度
    private float mPowerPadding = 5; //电池内芯与电池绘边的内距
    private float mBatteryStroke;   //电池边线宽度
    private float mPowerWidth;       //电量条满格宽度

    private RectF mPowerRectF;
    private RectF mCapRectF;
    private RectF mBatteryRectF;

    /**
     * Charge level read by onDraw; 0 draws no bar and 100 draws a bar of mPowerWidth.
     */
    private float mPower = 0; //%

    private int measureWidth;
    private int measureHeight;

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    private void initView() {
        mBatteryHeight = ViewUtils.dip2px(getContext(), 11);
        mBatteryWidth = ViewUtils.dip2px(getContext(), 24);
        mCapHeight = ViewUtils.dip2px(getContext(), 3);
        mCapWidth = ViewUtils.dip2px(getContext(), 1);
        mBatteryStroke = ViewUtils.dip2px(getContext(), 1);
        // Full bar length leaves mPowerPadding free at both ends of the body.
        mPowerWidth = mBatteryWidth - mPowerPadding * 2;

        mBatteryPait = new Paint();
        mBatteryPait.setColor(Color.WHITE);
        mBatteryPait.setStrokeWidth(mBatteryStroke);
        mBatteryPait.setStyle(Paint.Style.STROKE);
        mBatteryPait.setAntiAlias(true);

        mPowerPaint = new Paint();
        mPowerPaint.setColor(Color.WHITE);
        mPowerPaint.setStyle(Paint.Style.FILL);
        mPowerPaint.setStrokeWidth(mBatteryStroke);
        mPowerPaint.setAntiAlias(true);

        // The body starts right after the cap at x = mCapWidth and is inset vertically by the
        // stroke width so its outline stays within the view.
        mBatteryRectF = new RectF(mCapWidth, mBatteryStroke, mCapWidth + mBatteryWidth, mBatteryHeight - mBatteryStroke);
        // The cap is centered vertically on the body's midline.
        mCapRectF = new RectF(0, mBatteryHeight / 2 - mCapHeight / 2, mCapWidth, mBatteryHeight / 2 + mCapHeight / 2);
        mPowerRectF = new RectF(mCapWidth + mBatteryWidth - mPowerPadding - mPowerWidth , mBatteryStroke + mPowerPadding, mCapWidth + mBatteryWidth - mPowerPadding, mBatteryHeight - mPowerPadding - mBatteryStroke);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        canvas.drawRoundRect(mBatteryRectF, mBatteryStroke, mBatteryStroke, mBatteryPait);

        canvas.drawRoundRect(mCapRectF, 2, 2, mPowerPaint);

        // The bar's right edge stays at the body's right end minus padding, and its left edge
        // moves left by mPowerWidth * mPower / 100; at 50 the bar covers half of mPowerWidth,
        // anchored on the right.
        mPowerRectF =  new RectF(mCapWidth + mBatteryWidth - mPowerPadding - mPowerWidth * mPower / 100, mBatteryStroke + mPowerPadding, mCapWidth + mBatteryWidth - mPowerPadding, mBatteryHeight - mPowerPadding - mBatteryStroke);
        canvas.drawRect(mPowerRectF, mPowerPaint);
        canvas.restore();
    }

    public void setPower(int power) {
        mPower = power;
        if (mPower < 0) {
            // A negative level is shown as a full battery.
            mPower = 100;
        }
        invalidate();
    }

}
