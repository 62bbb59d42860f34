/*
 * Draws a four-row, three-column number pad on a canvas and turns touches into a digit string held
 * in a StringBuilder. Each ACTION_DOWN maps the point to a cell using the same twelve-entry layout
 * used for drawing. It then appends a digit or removes the last one, caps the length at
 * passwordLength and reports the whole string to the listener; ACTION_UP clears the highlight.
 * Touch hit-testing reuses the cell width that onDraw computes, so touches before the first draw
 * see a width of zero.
 */
package com.download.ytb.view.password;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.download.ytb.start.R;

/**
 * 自定义数字键盘
 */
public class PasswordKeyBoard extends View {
    private OnKeyBoardClickListener mOnKeyBoardClickListener;
    /**
     * 防止通过XML创建两次
     */
    private boolean initState = false;
    private Paint mPaint;

    /**
     * 存放键盘点击的内容并传递给外界
     */
    private StringBuilder mKeyBoardContent = new StringBuilder();
    /**
     * 设定密码的长度
     */
    private int passwordLength = 6;
    /**
     * 边框颜色 Color.parseColor("#919191")
     */
    private int mBorderColor = 0xff919191;

    /**
     * 边框宽度
     */
    private int mBorderSize = 1;

    /**
     * 数字字体的颜色 Color.parseColor("#DE000000")
     */
    private int mTextColor = 0xDE000000;

    /**
     * 数字字体的大小
     */
    private int mTextSize = 16;

    /**
     * 底部不可用区域的背景颜色（透明）
     */
    private int mUnavailableColor = 0x00000000;

    /**
     * 选中区域的背景颜色 Color.parseColor("#E5E5E5")
     */
    private int mSelectColor = 0xffE5E5E5;

    /**
     * 选中区域索引
     */
    private int mSelectPosition = -1;

    /**
     * item的高度
     */
    private int mItemHeight;

    /**
     * 删除图标
     */
    private BitmapDrawable deleteBitmap;

    private int mItemWidth;

    /**
     * Cells in row-major order, three per row: index 9 is the inert blank cell and index 11 the
     * delete key, and drawing and touch both walk this array with the same counter.
     */
    private String[] mDataList = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "x"};

    private RectF mRectF = new RectF();

    public PasswordKeyBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPasswordKeyBoard(context, attrs);
    }

    private void initPasswordKeyBoard(Context context, AttributeSet attrs) {
        if (initState) {
            return;
        }
        initState = true;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        // Attributes are read by raw index into the styleable array, so each number depends on
        // that array's attribute order; unset attributes keep the field defaults converted from dp
        // or sp.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PasswordKeyBoard);
        mBorderColor = array.getColor(0, mBorderColor);
        mBorderSize = (int) array.getDimension(1, dip2px(mBorderSize));
        mTextColor = array.getColor(6, mTextColor);
        mTextSize = (int) array.getDimension(7, sp2px(mTextSize));
        mSelectColor = array.getColor(5, mSelectColor);
        // The cast requires a bitmap drawable, and drawing the delete key dereferences it, so the
        // layout must supply this attribute.
        deleteBitmap = (BitmapDrawable) array.getDrawable(2);
        // Item height starts at 0, so without this attribute every row has zero height.
        mItemHeight = (int) array.getDimension(3, dip2px(mItemHeight));
        passwordLength = array.getInteger(4, passwordLength);
        array.recycle();
    }


    /**
     * dp转px
     *
     * @param dpVal  十进制值，可以传递mItemHeight
     * @return 经过转化之后的像素值
     */
    private int dip2px( int dpVal) {
        // The cast truncates toward zero, e.g. 1 dp at density 2.75 gives 2 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, getResources().getDisplayMetrics());
    }

    /**
     * sp转px
     *
     * @param spVal 十进制值，可以传递mTextSize
     * @return 经过转化之后的像素值
     */
    private int sp2px(int spVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                spVal, getResources().getDisplayMetrics());
    }

    /**
     * 设置点击事件
     *
     * @param onKeyBoardClickListener
     */
    public void setOnKeyBoardClickListener(OnKeyBoardClickListener onKeyBoardClickListener) {
        mOnKeyBoardClickListener = onKeyBoardClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 绘制时根据控件宽度计算每个按键的宽度
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Two border widths are subtracted and the rest is split three ways with integer division,
        // e.g. width 302 and border 1 give (302 - 2) / 3 = 100 px per cell.
        mItemWidth = (getWidth() - mBorderSize * 2) / 3;
        drawBoardLine(canvas);
        drawKeyBroadContent(canvas);
    }


    /**
     * 绘制线
     */
    private void drawBoardLine(Canvas canvas) {
        mPaint.setColor(mBorderColor);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderSize);
        // Vertical lines sit at x = i * (width + border) for i = 0, 1, 2, i.e. 0, 101 and 202 for
        // width 100 and border 1: the left edge and the two column separators.
        for (int i = 0; i < 3; i++) {
            float startX = i * mItemWidth + i * mBorderSize;
            float startY = 0;
            float stopX = i * mItemWidth + i * mBorderSize;
            float stopY = getHeight();
            canvas.drawLine(startX, startY, stopX, stopY, mPaint);
        }

        for (int i = 0; i < 4; i++) {
            float startX = 0;
            float startY = i * mItemHeight + i * mBorderSize;
            float stopX = getWidth();
            float stopY = i * mItemHeight + i * mBorderSize;
            canvas.drawLine(startX, startY, stopX, stopY, mPaint);
        }
    }

    /**
     * 触摸事件处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starts at -1 and is incremented before each test, so the first cell checked is
                // index 0 and position always matches the mDataList entry of the current cell.
                int position = -1;
                for (int i = 0; i < 4; i++) {
                    //判断数字行数
                    for (int j = 0; j < 3; j++) {
                        //判断每一行中的位数
                        //利用rectf判断是否在区域内
                        mRectF.set(j * mItemWidth + (j + 1) * mBorderSize,
                                i * mItemHeight + (i + 1) * mBorderSize,
                                j * mItemWidth + mItemWidth + (j + 1) * mBorderSize,
                                i * mItemHeight + mItemHeight + (i + 1) * mBorderSize
                                );
                        position++;
                        // Cell j spans x from j*w + (j+1)*b to (j+1)*w + (j+1)*b, leaving a
                        // border-wide gap; RectF.contains excludes right and bottom edges, so a
                        // point in a gap hits nothing.
                        if (mRectF.contains(event.getX(), event.getY())) {
                            // The highlight index is set even for the blank cell or a delete on an
                            // empty buffer, but those paths break before invalidate.
                            mSelectPosition = position;
                            if ("".equals(mDataList[mSelectPosition])) {
                                break;
                            }
                            //按下删除按钮
                            if ("x".equals(mDataList[position])){
                                // Deleting from an empty buffer changes nothing and sends no
                                // callback.
                                if (mKeyBoardContent.length() == 0){
                                    break;
                                }
                                else { // 删除
                                    mKeyBoardContent.deleteCharAt(mKeyBoardContent.length()-1);
                                }
                            }
                            else{
                                mKeyBoardContent.append(mDataList[position]);
                            }
                            // Appending past the cap is undone at once with no callback, e.g. with
                            // length 6 and "123456", pressing 7 gives "1234567", which is trimmed
                            // back to "123456".
                            if (mKeyBoardContent.length() > passwordLength) {
                                mKeyBoardContent.deleteCharAt(mKeyBoardContent.length() - 1);
                            } else if (mKeyBoardContent.length() <= passwordLength) {
                                // Every accepted change, including a delete, reports the full
                                // current string; the listener may be null.
                                if (mOnKeyBoardClickListener != null) {
                                    mOnKeyBoardClickListener.setOnKeyBoardListener(mKeyBoardContent.toString());
                                }
                            }
                            invalidate();
                            // This break only leaves the column loop; the row loop keeps scanning,
                            // but no other cell can contain the point because cells do not
                            // overlap.
                            break;
                        }
                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                // Release clears the highlight so the pressed key returns to white on the next
                // draw.
                mSelectPosition = -1;
                invalidate();
                break;
        }
        return true;
    }

    /**
     * 绘制颜色和数字
     *
     * @param canvas
     */
    private void drawKeyBroadContent(Canvas canvas) {
        mPaint.setTextSize(mTextSize);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTextAlign(Paint.Align.CENTER);
        int position = 0;
        // position 用来判断是不是空白区域
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 3; j++) {
                mRectF.set(j * mItemWidth + (j + 1) * mBorderSize,
                        i * mItemHeight + (i + 1) * mBorderSize,
                        j * mItemWidth + mItemWidth + (j + 1) * mBorderSize,
                        i * mItemHeight + mItemHeight + (i + 1) * mBorderSize
                        );
                // The baseline centers the font's top-to-bottom box in the cell, e.g. top -40 and
                // bottom 10 give height 50 and a baseline 15 px below centerY.
                Paint.FontMetrics fontMetrics = mPaint.getFontMetrics();
                float fontHeight = fontMetrics.bottom - fontMetrics.top;
                float textBaseY = mRectF.centerY() + fontHeight / 2 - fontMetrics.bottom;
                if (mDataList[position].equals("")) {
                    //此为空白区域
                    mPaint.setColor(mUnavailableColor);
                    canvas.drawRect(mRectF, mPaint);
                } else if (mDataList[position].equals("x")) {
                    //删除区域
                    setSelectBgColor(canvas, position);
                    //取删除图标中心点位置
                    float bitmapX = mRectF.centerX() - deleteBitmap.getIntrinsicWidth() / 2;
                    float bitmapY = mRectF.centerY() - deleteBitmap.getIntrinsicHeight() / 2;
                    canvas.drawBitmap(deleteBitmap.getBitmap(), bitmapX, bitmapY, mPaint);
                } else {
                    //数字区域
                    setSelectBgColor(canvas, position);
                    // The color is set after the background fill, because setSelectBgColor leaves
                    // the paint on the background color.
                    mPaint.setColor(mTextColor);
                    canvas.drawText(mDataList[position], mRectF.centerX(), textBaseY, mPaint);
                }
                position++;
            }
        }
    }

    /**
     * 设置选择区域颜色
     *
     * @param canvas
     * @param position
     */
    private void setSelectBgColor(Canvas canvas, int position) {
        // Only digit and delete cells come here, with mRectF already holding the cell; the cell
        // equal to mSelectPosition gets the select color and all others white.
        if (position == mSelectPosition) {
            // 如果选中
            mPaint.setColor(mSelectColor);
        } else {
            mPaint.setColor(Color.WHITE);
        }
        canvas.drawRect(mRectF, mPaint);
    }

    public void cleanContent(){
        // Clears only the stored digits; it neither redraws nor calls the listener, so whatever
        // the owner displays must be reset separately.
        mKeyBoardContent.setLength(0);
    }

    /**
     * 点击键盘的回调接口
     */
    public interface OnKeyBoardClickListener {
        void setOnKeyBoardListener(String content);
    }
}
