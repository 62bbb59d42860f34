/*
 * An ImageView that stays invisible and ignores touches until setFinalShow(true) sets mFinalShow,
 * because both draw and dispatchTouchEvent check that flag first. Once shown, onTouchEvent records
 * where each gesture starts, resets isDrag, and consumes the gesture while the view is enabled.
 * The constructors size the drag area from the screen size cached in UiUtil, less the status bar
 * height.
 */
package com.syrenor.spn.downwebvideo;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.common.unit.ALog;
import com.common.unit.Tools;
import com.google.android.exoplayer3.util.Log;

public class DragView extends ImageView {
    //布局
    private View parentContainer;
    //宽度
    private int width;
    private int height;
    //点击坐标
    private float downX;
    private float downY;
    //是否拖拽
    private boolean isDrag = false;
    private Context context;

    //回调
    private positionCallback callback;
    //拖拽的宽度
    private int dragAreaWidth;
    //拖拽的高度
    private int dragAreaHeight;


    /**
     * Starts false, so a new view paints nothing and lets touches pass through until
     * setFinalShow(true) runs.
     */
    private boolean mFinalShow = false;


    public DragView(Context context) {
        super(context);
        this.context = context;
        // UiUtil caches the first screen size it reads, so every DragView gets the same values;
        // subtracting the status bar keeps the area below it, e.g. 1920 high with a 63 px bar
        // gives 1857.
        this.dragAreaWidth = UiUtil.getScreenWidth(context);
        this.dragAreaHeight = UiUtil.getScreenHeight(context) - getStatusBarHeight();

    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.dragAreaWidth = UiUtil.getScreenWidth(context);
        this.dragAreaHeight = UiUtil.getScreenHeight(context) - getStatusBarHeight();
    }


    public boolean isDrag() {
        return isDrag;
    }

    public void setCallback(positionCallback callback) {
        this.callback = callback;
    }

    public void setParentContainer(View parentContainer) {
        this.parentContainer = parentContainer;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Refreshed on every measure pass, so these fields hold the size from the latest layout.
        width = getMeasuredWidth();
        height = getMeasuredHeight();

    }


    //获取状态栏的高度

    public int getStatusBarHeight() {
        // Looks up the platform's own dimen by name in the "android" package;
        // getDimensionPixelSize returns the size already converted to pixels for the current
        // density.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = getResources().getDimensionPixelSize(resourceId);

        return statusBarHeight;
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The super call keeps ImageView's pressed and click handling; its return value is ignored
        // because this method decides what it returns.
        super.onTouchEvent(event);
        //控件未启用时不处理touch事件
        if (!isEnabled()) {
            // A disabled view returns false, so the event is not consumed.
            return false;
        } else {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    // Each new gesture clears the drag flag before new start coordinates are
                    // taken.
                    this.isDrag = false;
                    //手指落下的时候获取当前坐标位置
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.e("kid", "ACTION_MOVE");
                    float moveX = event.getX();
                    float moveY = event.getY();
                    float xDistance = moveX - downX;
                    float yDistance = moveY - downY;
                    // The threshold is 10 px in view coordinates, e.g. moving from (5, 5) to (20,
                    // 8) gives an x distance of 15, which passes.
                    if (Math.abs(xDistance) > 10f || Math.abs(yDistance) > 10f) {

                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Both lifting the finger and a cancelled gesture clear the pressed state.
                    setPressed(false);
                    break;
                default:
                    break;
            }
            // Returning true claims the gesture after DOWN, so the later MOVE and UP events keep
            // arriving here.
            return true;
        }
    }

    public void setFinalShow (boolean mark){
        ALog.i("20200921b-DragView-setFinalShow-mark->"+mark);
        // The flag only changes when Tools.isGoogleVersion() is false; otherwise the earlier value
        // stays and the view keeps its state.
        if(!Tools.isGoogleVersion()) {
            this.mFinalShow = mark;
            // Both calls ask for a redraw, so draw() checks the new flag value; postInvalidate
            // also works when called off the UI thread.
            invalidate();
            postInvalidate();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if(! mFinalShow){
            // Returning false reports the event as unhandled, so the parent can offer it to other
            // views.
            return false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas) {
        if(! mFinalShow){
            // Skipping super.draw paints nothing at all, background included.
            return;
        }

        super.draw(canvas);
    }

    /**
     * Has no methods; setCallback only stores the instance.
     */
    public interface positionCallback {
    }

}
