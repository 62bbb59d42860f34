/*
 * Draws a speech-bubble background behind its text: a rounded rectangle plus an optional triangle
 * pointer above or below it, at the left, right or centre. Colours, stroke, triangle size,
 * direction, position and corner radius come from XML attributes in init. Height is fixed at
 * construction from the font height, vertical padding, two triangle bands and the stroke. Width is
 * recomputed from the text on every measure. onDraw paints the stroke shape, then the fill inset
 * by the stroke width, then the text on top.
 */
package com.download.ytb.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.download.ytb.start.R;

public class BubbleTextView extends AppCompatTextView {

    private Paint mPaint;
    private Paint mStrokePaint;
    /**
     * width is set in onMeasure and height in init. All the drawing coordinates are derived from
     * these two.
     */
    private int width;
    private int height;
    /**
     * Font height plus top and bottom padding, that is, the height of the rectangle part without
     * stroke.
     */
    private int labelHeight;
    // 背景颜色
    private int bgColor;
    // 描边颜色
    private int strokeColor;
    // 描边大小
    private int strokeWidth;
    // 三角形的大小
    private int triangleHeight;
    // 三角形方向 1: top 2: bottom
    private int triangleDirection;
    // 圆角角度
    private int mRadius;
    //三角形在水平方向的位置 1: left 2: right 其他: center
    private int trianglePosition;


    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    /**
     * With null attrs every field stays 0, so there is no triangle and no fill, and only the text
     * is drawn.
     */
    public void init(Context context, AttributeSet attrs, int defStyleAttr) {
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(
                    attrs, R.styleable.BubbleTextView);
            bgColor = typedArray.getColor(
                    R.styleable.BubbleTextView_background_color,
                    0);
            strokeColor = typedArray.getColor(
                    R.styleable.BubbleTextView_stroke_color,
                    0);
            strokeWidth = typedArray.getDimensionPixelOffset(
                    R.styleable.BubbleTextView_stroke_width, 0);
            // Defaults of 30 and 6 are used as raw pixels. getDimensionPixelOffset does not
            // convert the default value.
            triangleHeight = typedArray.getDimensionPixelOffset(
                    R.styleable.BubbleTextView_triangle_height, 30);
            // 0 (the default), or any value other than 1 or 2, matches no case in drawTriangle, so
            // no pointer is drawn.
            triangleDirection = typedArray.getInt(R.styleable.BubbleTextView_triangle_direction, 0);
            mRadius = typedArray.getDimensionPixelOffset(R.styleable.BubbleTextView_radius, 6);
            trianglePosition=typedArray.getInt(R.styleable.BubbleTextView_triangle_position,0);
            typedArray.recycle();
        }
        setGravity(Gravity.CENTER);
        // initPaint must come first, because getFontHeight measures with mPaint at this view's
        // text size.
        initPaint();
        labelHeight = getFontHeight() + getPaddingTop() + getPaddingBottom();
        // Space for a triangle is reserved both above and below, whatever the direction. For
        // example font 40, padding 10+10, triangle 30, stroke 2 gives labelHeight 60 and height
        // 60+60+4=124.
        height = labelHeight + triangleHeight * 2 + strokeWidth * 2;
    }

    /**
     * 初始化画笔
     */
    public void initPaint() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setDither(true);
        mPaint.setTextSize(getTextSize());
    }

    /**
     * 初始化描边画笔
     */
    public void initStrokePaint() {
        mStrokePaint = new Paint();
        mStrokePaint.setAntiAlias(true);
        mStrokePaint.setStyle(Paint.Style.FILL);
        mStrokePaint.setDither(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. The width is the single-line text width plus padding plus
        // stroke on each side: 100+16+16+2*2 = 136.
        width = getFontWidth() + getPaddingStart() + getPaddingEnd() + strokeWidth * 2;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The background is drawn before super so the text paints over it.
        drawView(canvas);
        super.onDraw(canvas);

    }

    private void drawView(Canvas canvas) {
        // The stroke shape is drawn at full size (inset 0), then the fill is inset by strokeWidth
        // over it, leaving a strokeColor border of that width. A colour of 0 skips that layer.
        if (strokeColor != 0 && strokeWidth != 0) {
            initStrokePaint();
            mStrokePaint.setColor(strokeColor);
            drawRound(canvas, mStrokePaint, 0);
            drawTriangle(canvas, mStrokePaint, 0);
        }
        if (bgColor != 0) {
            mPaint.setColor(bgColor);
            drawRound(canvas, mPaint, strokeWidth);
            drawTriangle(canvas, mPaint, strokeWidth);
        }
    }

    /**
     * 画三角形之间的圆角矩形
     */
    private void drawRound(Canvas canvas, Paint paint, int distance) {
        // The rectangle spans between the two triangle bands. With height 124, triangle 30 and
        // distance 2, it runs from y 32 to y 92.
        canvas.drawRoundRect(distance, triangleHeight + distance, width - distance,
                height - triangleHeight - distance, mRadius, mRadius, paint);
    }


    /**
     * 画三角形
     */
    private void drawTriangle(Canvas canvas, Paint paint, int distance) {
        // The pointer's base lies on the rectangle's edge and its tip reaches into the outer band,
        // anchored at width/5, width-width/5 or width/2. For example, top centre with width 136,
        // triangle 30 and distance 0 gives a base from x 38 to x 98 at y 30 and a tip at (68, 0).
        Path path = new Path();
        switch (triangleDirection) {
            case 1:
                //三角形在上面画
                if(trianglePosition==1){
                    // left
                    path.moveTo(width / 5 - triangleHeight+distance/5, triangleHeight + distance);
                    path.lineTo(width / 5, distance / 2 +distance);
                    path.lineTo(width / 5 + triangleHeight -distance/5, triangleHeight + distance);
                }else if(trianglePosition==2){
                    //right
                    path.moveTo(width - width / 5 - triangleHeight + distance - distance / 5, triangleHeight + distance);
                    path.lineTo(width - width / 5, distance / 2+distance);
                    path.lineTo(width - width / 5 + triangleHeight -distance/5 -distance, triangleHeight + distance);
                }else {
                    // center
                    path.moveTo(width / 2 - triangleHeight+distance/2, triangleHeight + distance);
                    path.lineTo(width / 2, distance / 2 +distance);
                    path.lineTo(width / 2 + triangleHeight -distance/2, triangleHeight + distance);
                }
                break;
            case 2:
                //三角形在下面画
                if(trianglePosition==1){
                    // left
                    path.moveTo(width / 5 - triangleHeight + distance/5, height - triangleHeight - distance);
                    // Mirror of the top case: the base sits on the rectangle's bottom edge at
                    // height-triangleHeight-distance, and the tip points down toward height.
                    path.lineTo(width / 5, height - distance - distance/5);
                    path.lineTo(width / 5 + triangleHeight -distance/5, height - triangleHeight - distance);
                }else if(trianglePosition==2){
                    //right
                    path.moveTo(width - width / 5 - triangleHeight + distance / 5, height - triangleHeight - distance);
                    path.lineTo(width - width / 5, height - distance - distance / 5);
                    path.lineTo(width - width / 5 + triangleHeight -distance/5, height - triangleHeight - distance);
                }
                else {
                    // center
                    path.moveTo(width / 2 - triangleHeight + distance / 2, height - triangleHeight - distance);
                    path.lineTo(width / 2, height - distance - distance / 2);
                    path.lineTo(width / 2 + triangleHeight -distance/2, height - triangleHeight - distance);
                }
                break;
        }
        canvas.drawPath(path, paint);
    }

    private int getFontHeight() {
        Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
        // The full line height from ascent to descent, rounded. A text size near 40 px gives
        // roughly 47.
        return Math.round(fontMetrics.descent - fontMetrics.ascent);
    }

    private int getFontWidth() {
        float textWidth;
        textWidth = mPaint.measureText(getText().toString());
        return (int) textWidth;
    }

    /**
     * Takes a colour resource id, not a colour value. Only a redraw is needed, since the size does
     * not depend on the colour.
     */
    public void setBubbleColor(int color) {
        bgColor = ContextCompat.getColor(getContext(), color);
        invalidate();
    }

}
