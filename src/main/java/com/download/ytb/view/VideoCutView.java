/*
 * Shows a trimming strip: a dimmed bar with a clear window between two handles, a nine-patch frame
 * over that window, and a yellow playback line inside it. setData stores the time range, the
 * default selection, the min/max/total durations and the listener, then init turns them into pixel
 * positions once a positive width is known; whichever of setData and the first onMeasure comes
 * second completes the setup. Touches pick the left handle, the right handle or the whole window,
 * move those edges within the view and the size limits, and report the pixel results through
 * DragInf. setPlayPos maps a playback fraction into the window and animates the line toward a
 * point a little ahead of it, with the lead estimated from how often setPlayPos is called.
 */
package com.download.ytb.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import browser.privatebrowser.webbrowser.videodownloader.R;

import com.common.unit.util.MLogUtil;
import com.common.unit.util.ScreenUtils;
import com.download.ytb.start.YtbApplication;

import java.util.ArrayList;

public class VideoCutView extends View {

    /**
     * Receives drag results in pixels; converting them back to time is left to the implementer.
     */
    public interface DragInf {

        /**
         * totalWidth is the view width, and left/right are the current window edges in pixels,
         * sent after each move step that changed an edge.
         */
        void onDragChangeListener(float totalWidth,float left,float right,DragEnum dragEnum);

        /**
         * Fired when a step would make the window narrower than minSelectWidth; that step is
         * dropped and the edge stays where it was.
         */
        void onDragLessThanMinTListener();

        /**
         * Fired when a step would make the window wider than maxSelectWidth; the step is still
         * applied, limited only by the view edge.
         */
        void onDragMoreThanMaxTListener();


        /**
         * Called on ACTION_DOWN only when the touch lands on a handle or inside the window.
         */
        void onStartTrackingTouch();

        /**
         * Called on ACTION_UP only if at least one move step was actually applied during the
         * gesture.
         */
        void onStopTrackingTouch();
    }

    /**
     * 拖动方式
     */
    public enum DragEnum {
        /**
         * Passed to onDragChangeListener to say which part moved; id and name are not read inside
         * this class.
         */
        MOVE(1,"整体移动"), DRAG_LEFT(2,"左把手移动"), DRAG_RIGHT(3,"右把手移动");
        private int id;
        private String name;

        private DragEnum(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }


    /**
     * 绘制时候 左把手  滑块位置
     */
    private int drawLeft = -1, drawRight = -1;


    /**
     * clickX is the reference point for move deltas and advances only after an applied step, so
     * when a step returns early, the next delta is measured from the older point.
     */
    private float clickX, moveX;

    /**
     * 记录  左右把手是否是拖动用户
     */
    private boolean isDragingHandleLeft = false, isDragingHandleRight = false;
    /**
     * 左右移动
     */
    private boolean isDragEnable = false, isMoved = false;


    /**
     * 上下线 粗度
     */
    private int dragHandleTopBottomLineHeight = 8;

    private DragInf dragInf;

    /**
     * Used only as ratios against width to get the min/max window widths, so any unit works as
     * long as all three use the same one.
     */
    private float totalTime,minTime,maxTime;

    /**
     * 视频总长度  像素
     */
    private int width,height;
    /**
     * 灰色区域高度
     */
    private int bgHeight;

    /**
     * 拖拽区域 左右两侧  误差范围
     */
    private int dragErrorWidth;

    /**
     * Half the nine-patch bitmap width; both values stay 0 when the resource is not a nine-patch.
     */
    private int dragHandleWidth,dragHandleWidthHalf;

    /**
     * 最大/最小 选择区域   像素  距离
     */
    private int maxSelectWidth,minSelectWidth;

    /**
     * Lets onMeasure pass the width only the first time a positive size arrives.
     */
    private boolean hasGetSize = false;

    /**
     * 亮色线条 的绘制位置
     */
    private int drawLinePos = -1;

    /**
     * Default selection, in the same unit as bgBeginT/bgEndT.
     */
    private long dragLeftTimeDefault,dragRightTimeDefault;
    private boolean hasInit = false;
    /**
     * -1 means not set yet; init refuses to run while either bound is negative.
     */
    private long bgBeginT = -1,bgEndT = -1;
    /**
     * Timestamps of recent setPlayPos calls, at most six, used to estimate the interval between
     * calls.
     */
    private ArrayList<Long> timeList = new ArrayList<>();
    /**
     * 像素 毫秒比值
     */
    private float refreshPosSpeedMsPerPx;
    /**
     * Pixels by which the animated line leads the reported position; it starts as one second's
     * worth of pixels and is replaced once by the measured value.
     */
    private float deltaGreater = 0;
    private boolean isDeltaGreaterCalculated = false;

    private ValueAnimator animator;

    private Paint  darkPaint,dragPaint,linePaint;

    /**
     * A repeated fraction is ignored so the animation is not restarted for the same position.
     */
    private float percentLast = -1;

    private float visualPos,curPos = -1;

    private boolean isAnimating = false;
    /**
     * Stays null when the drawable is not a nine-patch; onDraw then skips the frame.
     */
    private android.graphics.NinePatch npSelbm;
    private Rect bgRect,dragRect;

    public VideoCutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoCutView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public VideoCutView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Height stays 0 until init succeeds, and init then calls requestLayout so the view is
     * measured again with the real height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        if (widthSize > 0){
            if (!hasGetSize){
                refresh(widthSize);
                hasGetSize = true;
            }
        }

        // The spec size is used as-is, whatever the measure mode.
        setMeasuredDimension(widthSize, height);
    }

    /**
     * Builds all pixel geometry and paints; it quietly returns and leaves hasInit false if the
     * width or the times are not usable yet, so a later call can retry.
     */
    private void init(){
        MLogUtil.d("mtest","videoCutView init   width: "+width+" ");
        if (width <= 0 ){
            return;
        }
        // The default selection must lie inside the background range, and both bounds must be set.
        if (dragLeftTimeDefault < bgBeginT || dragRightTimeDefault > bgEndT || bgBeginT < 0 || bgEndT < 0) {
            return;
        }
        // Example: width 1000, minTime 3, totalTime 60 gives minSelectWidth 50 px.
        minSelectWidth = (int)(width*minTime/totalTime);
        maxSelectWidth = (int)(width*maxTime/totalTime);
        MLogUtil.d("mtest"," minSelectWidth :"+minSelectWidth);
        // Example: range 0–60000, left time 15000, width 1000 gives drawLeft 250.
        drawLeft = (int) (1f * (dragLeftTimeDefault-bgBeginT) / (bgEndT-bgBeginT) * width);
        drawRight = (int) (1f *(dragRightTimeDefault-bgBeginT) / (bgEndT-bgBeginT) * width);

        bgHeight = ScreenUtils.dipConvertPx(YtbApplication.getContext(),48);
        // The frame is 8 px taller than the dark bar at the top and the bottom.
        height = bgHeight + 2 * dragHandleTopBottomLineHeight;

        // Holds pixels per unit of the background range: 1000 px over 60000 units is about 0.0167.
        refreshPosSpeedMsPerPx = 1.f * width/(bgEndT-bgBeginT);
        // With millisecond times, 0.0167 × 1000 is about 16.7 px, one second of media.
        deltaGreater = refreshPosSpeedMsPerPx * 1000;

        MLogUtil.d("mtest","refresh drawLeft: " + drawLeft + "  drawRight: " + drawRight + "  width: " + width + "  height: " + height
                + "  refreshPosSpeedMsPerPx: " + refreshPosSpeedMsPerPx + "  deltaGreater: " + deltaGreater);
        dragErrorWidth = ScreenUtils.dipConvertPx(YtbApplication.getContext(),10);

        Bitmap bgSelBmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.video_cut_drag);
        if (bgSelBmp != null) {
            // A chunk exists only when the drawable was compiled as a nine-patch.
            byte[] np = bgSelBmp.getNinePatchChunk();
            boolean isNinePatch = np != null;
            if (isNinePatch) {
                npSelbm = new android.graphics.NinePatch(bgSelBmp, np,null);
                dragHandleWidth = bgSelBmp.getWidth() /2;
                dragHandleWidthHalf = dragHandleWidth/2;
                Log.d("mtest",npSelbm+"   dragHandleWidth: " + dragHandleWidth +"  bgSelBmp.height: " + bgSelBmp.getHeight());
            }
        }

        darkPaint = new Paint();
        darkPaint.setColor(Color.parseColor("#991A1A1A"));
        darkPaint.setStyle(Paint.Style.FILL);
        darkPaint.setAntiAlias(true);

        dragPaint = new Paint();
        dragPaint.setStyle(Paint.Style.FILL);
        // CLEAR erases pixels in the saved layer, so the window area shows what lies behind the
        // view without the dim.
        dragPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        dragPaint.setAntiAlias(true);

        linePaint = new Paint();
        linePaint.setColor(Color.parseColor("#ffff00"));
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(ScreenUtils.dipConvertPx(YtbApplication.getContext(),2));
        linePaint.setAntiAlias(true);

        // Inset top and bottom so the dark bar sits inside the frame's top and bottom lines.
        bgRect = new Rect(0,dragHandleTopBottomLineHeight, width, height-dragHandleTopBottomLineHeight);
        dragRect = new Rect(drawLeft,0, drawRight, height);

        hasInit = true;
        requestLayout();
        Log.d("mtest","init over");
    }

    private void refresh(int widthSize) {
        this.width = widthSize;
        Log.d("mtest","refresh  widthSize: " + widthSize + "  hasInit: " + hasInit);

        if (!hasInit){
            init();
        }
    }

    /**
     * Places the line directly inside the window, with no animation and no lead.
     */
    public void setPlayPosOld(float percent){
        if (percent < 0 || percent > 1) {
            drawLinePos = - 1;
            return;
        }
        if (percent == percentLast){
            return;
        }
        percentLast = percent;
        drawLinePos = (int) ((drawRight - drawLeft)*percent+ drawLeft);
        invalidate();
    }

    /**
     * percent is the playback fraction within the selected window, from 0 to 1; values outside
     * that range hide the line.
     */
    public void setPlayPos(float percent){
        MLogUtil.d("mtest"," setPlayPos percent: " + percent + " percentLast: " + percentLast);
        if (percent < 0 || percent > 1) {
            drawLinePos = - 1;
            return;
        }

        if (percent == percentLast){
            return;
        }
        percentLast = percent;

        // Timing is sampled before positions are computed so the lead can be learned from real
        // call intervals.
        setProgressTime();

        // Example: window 250–750, percent 0.4 gives curPos 450 and visualPos about 466.7; at
        // curPos 740 the target 756.7 wraps to 756.7 − 750 + 250 = 256.7.
        curPos = (int) ((drawRight - drawLeft)*percent+ drawLeft);
        visualPos = curPos + deltaGreater;
        if (visualPos > drawRight) {
            visualPos = visualPos - drawRight + drawLeft;
        }
        MLogUtil.d("mtest"," setPlayPos percent: " + percent + " drawLeft: " + drawLeft + "  drawRight: " + drawRight
                + "  curPos: " + curPos + "  drawLinePos: " + drawLinePos + "  visualPos: " + visualPos + "  isAnimating: " + isAnimating);

        // A line hidden by a drag or an out-of-range fraction means the animation chain was
        // broken, so a new one may start.
        if (drawLinePos == -1 && isAnimating) {
            isAnimating = false;
        }
        // While animating, only visualPos changes; the running animator reads it when it finishes
        // and chains on toward it.
        if (isAnimating) {
           return;
        }

        if (drawLinePos < drawLeft){
            drawLinePos = drawLeft;
        }

        if (percent == 0){
            drawLinePos = drawLeft;
            invalidate();
            return;
        }

        // A line already past the target, for example after a wrap, restarts from the window's
        // left edge.
        if (drawLinePos >= visualPos){
            drawLinePos = drawLeft;
        }

        animationPlayProgress(drawLinePos,visualPos);
    }

    /**
     * Collects up to six timestamps whose gaps are all 0–5000 ms; a gap outside that range clears
     * the list and sampling starts over, and identical times are ignored.
     */
    private void setProgressTime(){
        if (isDeltaGreaterCalculated){
            return;
        }
        if (timeList == null ){
            timeList = new ArrayList<>();
        }
        long curLong = System.currentTimeMillis();
        if (timeList.size() <= 0){
            timeList.add(curLong);
            return;
        }

        int lastIndex = timeList.size()-1;
        long delta = curLong - timeList.get(lastIndex);
        if (delta > 5000 || delta < 0){
            timeList.clear();
        } else if (delta == 0) {
            return;
        }

        // If the computed lead is rejected, the flag stays false and the same full list is tried
        // again on the next call.
        if (timeList.size() >= 6){
            float time = calculateDeltaTime();
            calculateDeltaDistance(time, refreshPosSpeedMsPerPx);
             return;
        }
        timeList.add(curLong);
    }

    /**
     * Returns the mean gap between stored timestamps, or -1 with fewer than two valid gaps.
     * Example: 0,100,200,300,400,500 gives 500 / 5 = 100.
     */
    private float calculateDeltaTime(){

        if (timeList == null || timeList.size() < 6){
            return -1;
        }

        int totalTime = 0;
        long last = -1L;
        int cnt = 0;
        for (int i = 0 ;i <timeList.size();i++){
            if (last == -1){
                last = timeList.get(i);
                continue;
            }
            long delta = timeList.get(i) - last;
            if (delta > 5000 || delta < 0){
                last = timeList.get(i);
                totalTime = 0;
                cnt = 0;
                continue;
            }
            totalTime+=delta;
            cnt++;
        }
        if (totalTime <= 0 || cnt < 2){
            return -1;
        }
        return  1f * totalTime/cnt;
    }

    /**
     * Lead = mean interval × pixels per unit; 100 ms × 0.0167 is about 1.67 px, so the line runs
     * one call interval ahead. Results at or below 0 (such as from -1) or above 1000 are ignored.
     */
    private void calculateDeltaDistance(float time,float posChangeSpeedPerMs){
        float distanceMove = time * posChangeSpeedPerMs;
        if (distanceMove <= 0 || distanceMove > 1000){
            return;
        }
        this.deltaGreater = distanceMove;
        MLogUtil.d("mtest","calculateDeltaDistance  deltaGreater: " + deltaGreater);

        isDeltaGreaterCalculated = true;
    }

    /**
     * Duration = distance / speed, so the line moves at playback speed; 16.7 px / 0.0167 is about
     * 1000 ms.
     */
    private void  animationPlayProgress(float from , final float to){
        float delta = to - from ;
        if (delta <= 0){
            return;
        }
        long time = (long) (delta / refreshPosSpeedMsPerPx);

        if (time <= 0) {
            return;
        }
        isAnimating = true;
        if (animator != null){
            animator.cancel();
            animator  = null;
        }
        animator = ValueAnimator.ofFloat(from, to);
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(0);
        animator.addUpdateListener(valueAnimator -> {
            float curPos = (float) valueAnimator.getAnimatedValue();

            // Redraws only after a change of more than 1 px, so sub-pixel updates cost nothing.
            if (curPos - drawLinePos > 1) {
                drawLinePos = (int) curPos;
                invalidate();
            }
            // The target moved further ahead during this run, so it continues on to the new
            // visualPos.
            if (curPos >= to && curPos < visualPos){
                animator.cancel();
                animator = null;
                animationPlayProgress(curPos,visualPos);
            } else if (curPos >= to && curPos > visualPos) {
                animator.cancel();
                animator = null;
                if (curPos == drawRight){
                    curPos = drawLeft;
                    drawLinePos = (int)curPos;
                    if (curPos == visualPos){
                        isAnimating = false;
                    } else {
                        animationPlayProgress(curPos, visualPos);
                    }
                }
                else {
                    animationPlayProgress(curPos, drawRight);
                }
            } else if (curPos >= to){
                animator.cancel();
                animator = null;
                isAnimating = false;
                MLogUtil.d("mtest"," animationPlayProgress   isAnimating = false");
            }
        });
        animator.setDuration(time);
        animator.start();

    }

    /**
     * Used when the user drags; isAnimating is reset only if an animator exists.
     */
    public void stopPosAnim(){
        if (animator != null){
            animator.cancel();
            animator = null;
            isAnimating = false;
            MLogUtil.d("mtest"," stopPosAnim   isAnimating = false");
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!hasInit){
            return;
        }

        // Drawing into a separate layer confines the CLEAR paint to this view's own pixels.
        int saved = canvas.saveLayer(0, 0, width, height, null);
        canvas.drawRect(bgRect, darkPaint);

        // The clear hole is inset by half a handle on each side so the handle areas stay dimmed
        // under the frame.
        dragRect.set(drawLeft + dragHandleWidthHalf,0, drawRight - dragHandleWidthHalf, height);

        canvas.drawRect(dragRect, dragPaint);


        // The line is drawn only strictly inside the clear hole.
        if (drawLinePos > 0 && drawLinePos > drawLeft + dragHandleWidthHalf && drawLinePos <drawRight - dragHandleWidthHalf) {

            canvas.drawLine(drawLinePos, 0, drawLinePos, height, linePaint);
        }

        if (npSelbm == null){ return; }

        // The frame covers the full selection, handles included.
        dragRect.set(drawLeft,0, drawRight, height);

        npSelbm.draw(canvas, dragRect);//draw img

        canvas.restoreToCount(saved);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Always returns true so MOVE and UP events keep arriving after DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isMoved = false;
                clickX = event.getX();
                checkClickDownPos(clickX);
                if (dragInf != null && isDragEnable) {
                    dragInf.onStartTrackingTouch();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (isDragEnable) {
                    // Leftward and rightward steps are split because they are limited by different
                    // bounds: x = 0 on the left, width on the right.
                    if (event.getX() - clickX < 0) {
                        moveX = event.getX() - clickX;

                        if (isDragingHandleLeft) {
                            // The max check only reports; the step below is still applied.
                            if (maxSelectWidth > 0 && (drawRight - (drawLeft+moveX)) > maxSelectWidth){
                                if (dragInf != null){
                                    dragInf.onDragMoreThanMaxTListener();
                                }
                            }
                            if (drawLeft == 0){
                                return true;
                            }
                            if (drawLeft + moveX < 0) {
                                moveX = -drawLeft;
                            }

                            if (moveX == 0){
                                return true;
                            }
                            // Adding the float step to the int edge drops its fractional part,
                            // while clickX still moves to the new touch point.
                            drawLeft += moveX;
                        } else if (isDragingHandleRight) {
                            // With a positive minimum, a step that would go too narrow is dropped;
                            // without one, the width is limited to two handle widths.
                            if (minSelectWidth > 0) {
                                if ((drawRight + moveX - drawLeft) < minSelectWidth){
                                    if (dragInf != null){
                                        dragInf.onDragLessThanMinTListener();
                                    }
                                } else {
                                    drawRight += moveX;
                                }
                            } else {
                                // Example: drawLeft 250, handle 20, drawRight 300, step −30 would
                                // leave 20 < 40, so the step becomes 40 + 250 − 300 = −10 and
                                // drawRight is 290.
                                if ((drawRight + moveX - drawLeft) < 2 * dragHandleWidth) {
                                    moveX = 2 * dragHandleWidth + drawLeft - drawRight;
                                }
                                if (moveX == 0){
                                    return true;
                                }
                                drawRight += moveX;
                            }
                        } else {
                            // A whole-window move stops at x = 0 and keeps the window width.
                            if (drawLeft == 0){
                                return true;
                            }
                            if (drawLeft + moveX < 0) {
                                moveX = -drawLeft;
                            }

                            if (moveX == 0){
                                return true;
                            }

                            drawLeft += moveX;
                            drawRight += moveX;
                        }
                    } else {
                        moveX = event.getX() - clickX;
                        if (isDragingHandleLeft) {
                            if (minSelectWidth > 0) {
                                if ((drawRight - (drawLeft+moveX)) < minSelectWidth){
                                    if (dragInf != null){
                                        dragInf.onDragLessThanMinTListener();
                                    }
                                } else {
                                    drawLeft += moveX;
                                }
                            } else {
                                if ((drawRight - (drawLeft + moveX)) < 2 * dragHandleWidth) {
                                    moveX = drawRight - 2 * dragHandleWidth - drawLeft;
                                }
                                if (moveX == 0){
                                    return true;
                                }
                                drawLeft += moveX;
                            }
                        } else if (isDragingHandleRight) {
                            if (maxSelectWidth > 0 && (drawRight + moveX - drawLeft) > maxSelectWidth){
                                if (dragInf != null){
                                    dragInf.onDragMoreThanMaxTListener();
                                }
                            }
                            if (drawRight == this.width){
                                return true;
                            }

                            if (drawRight + moveX > this.width) {
                                moveX = this.width - drawRight;
                            }
                            if (moveX == 0){
                                return true;
                            }
                            drawRight += moveX;
                        } else {
                            if (drawRight == this.width){
                                return true;
                            }
                            if (drawRight + moveX > this.width) {
                                moveX = this.width - drawRight;
                            }
                            if (moveX == 0){
                                return true;
                            }
                            drawLeft += moveX;
                            drawRight += moveX;
                        }
                    }
                    // A drag hides the line and stops the animation; the next setPlayPos starts
                    // again from drawLeft.
                    drawLinePos = -1;
                    invalidate();
                    clickX = event.getX();
                    if (dragInf != null) {
                        DragEnum de = DragEnum.MOVE;
                        if (isDragingHandleLeft){
                            de = DragEnum.DRAG_LEFT;
                        } else if (isDragingHandleRight) {
                            de = DragEnum.DRAG_RIGHT;
                        }
                        dragInf.onDragChangeListener(width,drawLeft,drawRight,de);
                    }
                    isMoved = true;

                    stopPosAnim();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragInf != null && isDragEnable && isMoved) {
                    dragInf.onStopTrackingTouch();
                }
                resetDragingHandle();
                break;
            default:
                break;
        }
        return true;
    }


    /**
     * Decides what the gesture drags, checked in this order: left handle zone, right handle zone,
     * then anywhere across the window, each widened by dragErrorWidth. With a narrow window the
     * left handle wins where zones overlap.
     */
    private void checkClickDownPos(float clickX){
        if (clickX > (drawLeft - dragErrorWidth) && clickX < (drawLeft + dragHandleWidth+dragErrorWidth)) {
            isDragingHandleLeft = true;
            isDragEnable = true;
        } else if (clickX > (drawRight - dragHandleWidth - dragErrorWidth) && clickX < (drawRight + dragErrorWidth)) {
            isDragingHandleRight = true;
            isDragEnable = true;
        } else if (clickX > (drawLeft - dragErrorWidth) && clickX < drawRight + dragErrorWidth){
            isDragEnable = true;
        } else {
            isDragEnable = false;
        }
    }

    /**
     * Clears every gesture flag after ACTION_UP, so the next DOWN starts fresh.
     */
    private void resetDragingHandle(){
        isDragingHandleLeft = false;
        isDragingHandleRight = false;
        isDragEnable = false;
        isMoved = false;
        moveX = 0;
    }


    /**
     * Rejected when total ≤ 0, minTime ≤ 0 or minTime > total; a maxTime ≤ 0 turns off the max
     * check. init runs on every accepted call, so new data resets the selection once a width is
     * known.
     */
    public void setData(long bgBeginT,long bgEndT,long dragLeftTime,long dragRightTime,float total,float minTime,float maxTime,DragInf dragInf){
        if (total <= 0 || minTime <= 0 || minTime > total){
            return;
        }

        this.totalTime = total;
        this.minTime = minTime;
        this.maxTime = maxTime;
        this.dragInf = dragInf;

        this.bgBeginT = bgBeginT;
        this.bgEndT = bgEndT;

        this.dragLeftTimeDefault = dragLeftTime;
        this.dragRightTimeDefault = dragRightTime;
        Log.d("mtest","videoCutView setData   ");

        init();
    }

    /**
     * Values are in pixels; the caller converts them using the total width.
     */
    public float getTotalWidth(){
        return width;
    }
    public float getDragLeftPos(){
        return drawLeft;
    }
    public float getDragRightPos(){
        return drawRight;
    }
}
