/*
 * A single-child vertical scroll container that lets content be dragged and flung past its top and
 * bottom edges, then springs it back. Touch input goes through onInterceptTouchEvent, which claims
 * the gesture once movement passes the touch slop. It then goes to onTouchEvent, which scrolls
 * with resistance beyond the edges and, on release, starts a spring-back or a fling on the shared
 * OverScroller. computeScroll drives each animation frame, and mScrollState decides how a frame is
 * handled: a fling that crosses an edge becomes a short Over run, which ends in an Adjust back to
 * the edge and then Idle. dispatchDraw can paint a shadow strip at the top of the viewport once
 * content is scrolled down.
 */
package com.syrenor.spn.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.OverScroller

import com.syrenor.base.util.DensityUtil
import com.syrenor.spn.R

import kotlin.math.max
import kotlin.math.min

/**
 * Only child 0 is measured, scrolled and used for scrollRange.
 */
class OverScrollView : FrameLayout {

    /**
     * Idle means no gesture or animation, and Touch means a finger is down but under the slop.
     * Drag means the finger moves the content. Fling, Over and Adjust are computeScroll phases: a
     * free fling, its run past an edge, and the spring back to an edge.
     */
    enum class ScrollState {
        Idle, Touch, Drag, Fling, Over, Adjust
    }

    /**
     * -1 means no tracked pointer; findPointerIndex then gives a negative index, and ACTION_MOVE
     * falls back to the event's primary coordinates.
     */
    private var mActivePointerId: Int = -1
    private var mLastMotionX: Float = 0.toFloat()
    private var mLastMotionY: Float = 0.toFloat()
    /**
     * Position of the latest down or pointer-down; the slop checks measure distance from here, not
     * from the last move.
     */
    private var mDownMotionY: Float = 0.toFloat()
    private var mDownMotionX: Float = 0.toFloat()
    private var mTouchSlop: Int = 0
    private var ANIMATE_TIME = 400
    /**
     * The constructor replaces this with the platform's scaled maximum fling velocity; it caps
     * VelocityTracker output and scales the overFling distance.
     */
    private var mMaxVelocity = 3000
    /**
     * Shadow strip height: 6 dp converted to px.
     */
    private val mShadowHeight = DensityUtil.dip2px(context, 6f)
    var isShowDownShadow: Boolean = false
    private val mRect = Rect()
    private var mShadowBitmap: Bitmap? = null
    private val mDecelerateInterpolator = DecelerateInterpolator(2f)
    /**
     * Read by both touch handlers and computeScroll; it decides whether events are intercepted and
     * which kind of step computeScroll runs.
     */
    private var mScrollState = ScrollState.Idle
    /**
     * Furthest distance in px that content may be pulled or flung beyond either edge, and the
     * scale dampDy damps against. Clamped to zero or more; at zero dampDy returns drag deltas
     * unchanged.
     */
    var userMaxOverScrollY = DensityUtil.dip2px(context, 150f)
        set(value) {
            field = max(0, value)
        }
    private var mMinVelocity: Int = 0
    private var mVelocityTracker: VelocityTracker? = null
    /**
     * When true and the child is shorter than the viewport, onMeasure stretches it to the full
     * inner height; only a real change forces a new layout.
     */
    var fillViewport: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }
    /**
     * Shared by the fling, the overrun and the spring back; mScrollState tells computeScroll which
     * of them is running.
     */
    private var mScroller: OverScroller = OverScroller(context)

    /**
     * Called from onScrollChanged with the new scrollY, which is negative during top overscroll
     * and above scrollRange during bottom overscroll.
     */
    var scrollCallback: ((scrollY: Int) -> Unit)? = null

    /**
     * Reads touch slop and fling velocity bounds from the platform configuration, then the three
     * styleable values; assigning through the property setters applies the clamp on the
     * over-scroll limit and may request a layout.
     */
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet) {
        isClickable = true
        val configuration = ViewConfiguration.get(getContext())
        mTouchSlop = configuration.scaledTouchSlop

        val configuration2 = ViewConfiguration.get(getContext())
        mMaxVelocity = configuration2.scaledMaximumFlingVelocity


        val configuration3 = ViewConfiguration.get(getContext())
        mMinVelocity = configuration3.scaledMinimumFlingVelocity

        val ta = context.obtainStyledAttributes(attributeSet, R.styleable.OverScrollView)

        // Styleable indices: 0 = fill viewport, 1 = max over-scroll distance, 2 = show down shadow
        isShowDownShadow = ta.getBoolean(2, false)
        userMaxOverScrollY = ta.getDimensionPixelSize(
            1,
            DensityUtil.dip2px(context, 150f)
        )
        fillViewport = ta.getBoolean(0, false)

        ta.recycle()
    }

    /**
     * Every addView overload rejects a second child because measuring, scrollRange and scrolling
     * all read only child 0.
     */
    override fun addView(child: View) {
        if (childCount > 0) {
            throw IllegalStateException("ScrollView can host only one direct child")
        }
        super.addView(child)
    }

    override fun addView(child: View, index: Int) {
        if (childCount > 0) {
            throw IllegalStateException("ScrollView can host only one direct child")
        }
        super.addView(child, index)
    }

    override fun addView(child: View, params: ViewGroup.LayoutParams) {
        if (childCount > 0) {
            throw IllegalStateException("ScrollView can host only one direct child")
        }
        super.addView(child, params)
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        if (childCount > 0) {
            throw IllegalStateException("ScrollView can host only one direct child")
        }
        super.addView(child, index, params)
    }

    /**
     * Measures normally; then, with fillViewport on and a bounded height, re-measures a shorter
     * child at exactly the inner height. Example: view 800 px, padding 10 top and bottom, no
     * margins, child 500 px gives desiredHeight 780, so the child is re-measured at 780.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (!fillViewport) {
            return
        }

        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        // UNSPECIFIED gives no viewport height to fill, so the child keeps its own size.
        if (heightMode == MeasureSpec.UNSPECIFIED) {
            return
        }

        if (childCount > 0) {
            val child = getChildAt(0)
            // The cast requires FrameLayout params on the child; any other params type throws
            // here.
            val lp = child.layoutParams as LayoutParams

            val contentHeight = child.measuredHeight
            val desiredHeight =
                measuredHeight - paddingTop - paddingBottom - lp.topMargin - lp.bottomMargin

            if (contentHeight < desiredHeight) {
                val childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(
                    widthMeasureSpec,
                    paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin,
                    lp.width
                )
                val childHeightMeasureSpec =
                    MeasureSpec.makeMeasureSpec(desiredHeight, MeasureSpec.EXACTLY)
                child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
            }
        }
    }

    /**
     * Height is UNSPECIFIED, so the child may grow taller than this view; that extra height is
     * what scrollRange exposes.
     */
    override fun measureChild(child: View, parentWidthMeasureSpec: Int, parentHeightMeasureSpec: Int) {
        val lp = child.layoutParams

        val childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(
            parentWidthMeasureSpec,
            paddingLeft + paddingRight,
            lp.width
        )
        val childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
    }

    override fun measureChildWithMargins(
        child: View,
        parentWidthMeasureSpec: Int,
        widthUsed: Int,
        parentHeightMeasureSpec: Int,
        heightUsed: Int
    ) {
        val lp = child.layoutParams as MarginLayoutParams

        val childWidthMeasureSpec = ViewGroup.getChildMeasureSpec(
            parentWidthMeasureSpec,
            paddingLeft + paddingRight + lp.leftMargin + lp.rightMargin + widthUsed,
            lp.width
        )
        // Margins are passed as the size, but in UNSPECIFIED mode the size is only a hint, so the
        // child still picks its own height.
        val childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
            lp.topMargin + lp.bottomMargin,
            MeasureSpec.UNSPECIFIED
        )

        child.measure(childWidthMeasureSpec, childHeightMeasureSpec)
    }

    /**
     * Returns true, taking the gesture from the children, once the state leaves Idle and Touch;
     * taps and small moves stay with the children. A down also stops any running animation, so a
     * moving list halts under the finger.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val action = ev.actionMasked
        initOrResetVelocityTracker()
        val y = ev.y

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                stopScroller()
                mActivePointerId = ev.getPointerId(ev.actionIndex)
                mVelocityTracker?.addMovement(ev)
                mLastMotionY = y
                mDownMotionY = y
                mScrollState = ScrollState.Touch
            }

            MotionEvent.ACTION_MOVE -> {
                if (Math.abs((mDownMotionY - y).toInt()) >= mTouchSlop) {
                    mVelocityTracker?.addMovement(ev)
                    mScrollState = ScrollState.Drag
                }
                mLastMotionY = y
            }

            MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = ev.actionIndex
                val pointerId = ev.getPointerId(pointerIndex)
                if (pointerId == mActivePointerId) {
                    // When the tracked finger lifts, the other of the first two pointers takes
                    // over, so the next move delta is measured from it.
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    mLastMotionY = ev.getY(newPointerIndex)
                    mActivePointerId = ev.getPointerId(newPointerIndex)
                }
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                mActivePointerId = -1
                recycleVelocityTracker()
                mScrollState = ScrollState.Idle
            }
        }

        return mScrollState != ScrollState.Idle && mScrollState != ScrollState.Touch
    }

    /**
     * Always returns true so the rest of the gesture keeps arriving here. Moves scroll the content
     * by the finger delta, damped beyond the edges; release picks a spring back or a fling from
     * the final velocity.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        initVelocityTrackerIfNotExists()
        mVelocityTracker?.addMovement(event)
        val action = event.actionMasked

        when (action) {
            MotionEvent.ACTION_DOWN -> {
                initOrResetVelocityTracker()
                mActivePointerId = event.getPointerId(event.actionIndex)
                mLastMotionY = event.getY(event.actionIndex)
                mLastMotionX = event.getX(event.actionIndex)
                mDownMotionX = mLastMotionX
                mDownMotionY = mLastMotionY
                stopScroller()
                // A down during Fling, Over or Adjust (just stopped above) goes straight to Drag,
                // so moving content can be grabbed without crossing the slop again.
                if (mScrollState == ScrollState.Idle || mScrollState == ScrollState.Touch) {
                    mScrollState = ScrollState.Touch
                } else {
                    mScrollState = ScrollState.Drag
                }
            }

            MotionEvent.ACTION_MOVE -> {

                val activePointerIndex = event.findPointerIndex(mActivePointerId)
                val y: Float
                val x: Float

                // A negative index means the tracked pointer is absent from this event, so the
                // primary pointer's coordinates are used.
                if (activePointerIndex < 0) {
                    y = event.y
                    x = event.x
                } else {
                    y = event.getY(activePointerIndex)
                    x = event.getX(activePointerIndex)
                }


                if (mScrollState == ScrollState.Touch) {
                    if (Math.abs((mDownMotionY - y).toInt()) > mTouchSlop) {
                        mScrollState = ScrollState.Drag
                    }
                }

                if (mScrollState == ScrollState.Drag) {
                    // Positive dy moves the content up (scrollY grows); negative pulls it down
                    // toward and past the top.
                    var dy = (mLastMotionY - y).toInt()

                    if (dy < 0) {
                        // Scroll exactly to the top edge first, then damp the remaining overscroll
                        if (scrollY > 0 && scrollY + dy < 0) {
                            scrollBy(scrollX, -scrollY)
                            dy -= -scrollY
                        }

                        // dampDy reads the current scrollY, so it must run after any snap to the
                        // edge above.
                        dy = dampDy(dy)
                        scrollBy(scrollX, dy)
                    } else if (dy > 0) {
                        // Scroll exactly to the bottom edge first, then damp the remaining overscroll
                        if (scrollY < scrollRange && scrollY + dy > scrollRange) {
                            scrollBy(scrollX, scrollRange - scrollY)
                            dy -= scrollRange - scrollY
                        }

                        dy = dampDy(dy)

                        scrollBy(scrollX, dy)
                    }

                    postInvalidate()
                }

                // Updated even outside Drag, so the first drag step measures only from the latest
                // move and not from the down point.
                mLastMotionY = y
                mLastMotionX = x
            }

            // The new finger becomes the tracked one, and its position resets the down point used
            // by the slop check.
            MotionEvent.ACTION_POINTER_DOWN -> {
                mActivePointerId = event.getPointerId(event.actionIndex)
                mLastMotionY = event.getY(event.actionIndex)
                mLastMotionX = event.getX(event.actionIndex)
                mDownMotionX = mLastMotionX
                mDownMotionY = mLastMotionY
            }

            MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = event.actionIndex
                val pointerId = event.getPointerId(pointerIndex)
                if (pointerId == mActivePointerId) {
                    // Same hand-over as in onInterceptTouchEvent, also carrying x.
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    mLastMotionY = event.getY(newPointerIndex)
                    mLastMotionX = event.getX(newPointerIndex)
                    mActivePointerId = event.getPointerId(newPointerIndex)
                }
            }

            // Only a released drag animates. yVelocity is in px per second, capped at
            // mMaxVelocity; a positive value means the finger moved down, which pulls the content
            // toward the top.
            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                if (mScrollState == ScrollState.Drag) {
                    mVelocityTracker?.computeCurrentVelocity(1000, mMaxVelocity.toFloat())
                    val initialVelocity = mVelocityTracker?.yVelocity?.toInt() ?: 0
                    // Still moving outward while above the top edge: no fling, just a spring back
                    // to 0 over ANIMATE_TIME.
                    if (scrollY < 0 && initialVelocity > 0) {
                        mScroller.startScroll(
                            scrollX,
                            scrollY,
                            0,
                            -scrollY,
                            ANIMATE_TIME
                        )
                        mScrollState = ScrollState.Adjust
                        postInvalidate()
                    } else if (scrollY > scrollRange && initialVelocity < 0) {
                        mScroller.startScroll(
                            scrollX,
                            scrollY,
                            0,
                            scrollRange - scrollY,
                            ANIMATE_TIME
                        )
                        mScrollState = ScrollState.Adjust
                        postInvalidate()
                    } else if (Math.abs(initialVelocity) > mMinVelocity) {
                        mScroller.fling(
                            scrollX,
                            scrollY,
                            0,
                            -initialVelocity,
                            0,
                            0,
                            Int.MIN_VALUE,
                            Int.MAX_VALUE,
                            0,
                            0
                        )
                        // Released above the top edge and flung back toward the content, but too
                        // slowly to reach 0: the predicted end is still negative, so the fling is
                        // dropped and adjust springs back instead.
                        if (mScroller.finalY < 0 && initialVelocity < 0) {
                            mScroller.abortAnimation()
                            adjust()
                        } else if (mScroller.finalY > scrollRange && initialVelocity > 0) {
                            mScroller.abortAnimation()
                            adjust()
                        } else {
                            mScrollState = ScrollState.Fling
                            postInvalidate()
                        }
                    } else {
                        adjust()
                    }
                }
                // Released on each up or cancel; the next onTouchEvent obtains a new tracker
                // through initVelocityTrackerIfNotExists.
                recycleVelocityTracker()
            }
        }

        return true
    }

    /**
     * Runs on each frame while postInvalidate keeps being called. While the scroller runs, its
     * position is applied; a Fling that passes an edge while heading outward is stopped, and its
     * remaining speed is handed to overFling. Once the scroller finishes, Fling and Adjust end in
     * Idle, and Over ends in adjust back to the edge.
     */
    override fun computeScroll() {
        if (mScroller.computeScrollOffset()) {
            if (mScrollState == ScrollState.Fling) {
                // startY > currY means the fling heads toward the top; currVelocity is a speed
                // magnitude, so the sign passed here picks the overFling direction.
                if (mScroller.currY < 0 && mScroller.startY > mScroller.currY) {
                    mScroller.abortAnimation()
                    overFling(mScroller.currVelocity)
                } else if (mScroller.currY > scrollRange && mScroller.startY < mScroller.currY) {
                    mScroller.abortAnimation()
                    overFling(-mScroller.currVelocity)
                } else {
                    scrollTo(mScroller.currX, mScroller.currY)
                }
                postInvalidate()
            } else if (mScrollState == ScrollState.Adjust) {
                scrollTo(mScroller.currX, mScroller.currY)
                postInvalidate()
            } else if (mScrollState == ScrollState.Over) {
                scrollTo(mScroller.currX, mScroller.currY)
                postInvalidate()
            }
        } else if (mScrollState == ScrollState.Fling || mScrollState == ScrollState.Adjust) {
            mScrollState = ScrollState.Idle
        } else if (mScrollState == ScrollState.Over) {
            adjust()
        }
    }

    // Continues a fling past the content edge by a distance proportional to the remaining velocity
    private fun overFling(velocity: Float) {
        // Distance is userMaxOverScrollY scaled by speed over mMaxVelocity, capped so the end
        // stays within userMaxOverScrollY of the edge. Example: limit 300, half of max speed,
        // scrollY -20 gives a scaled 150 against room of 280, so the content moves to -170 over
        // ANIMATE_TIME / 2.
        if (velocity > 0f) {
            val per = Math.abs(velocity) / mMaxVelocity.toFloat()
            val duration = ANIMATE_TIME / 2
            mScroller.startScroll(
                scrollX,
                scrollY,
                0,
                -min(userMaxOverScrollY + scrollY, (userMaxOverScrollY * per).toInt()),
                duration
            )
            this.mScrollState = ScrollState.Over
        } else if (velocity < 0f) {
            val per = Math.abs(velocity) / mMaxVelocity.toFloat()
            val duration = ANIMATE_TIME / 2
            mScroller.startScroll(
                scrollX,
                scrollY,
                0,
                min(userMaxOverScrollY + scrollRange - scrollY, (userMaxOverScrollY * per).toInt()),
                duration
            )
            this.mScrollState = ScrollState.Over
        }
    }

    /**
     * Springs back to the nearest edge when out of range; inside the range it starts nothing and
     * leaves mScrollState as it is.
     */
    private fun adjust() {
        if (scrollY < 0) {
            mScroller.startScroll(
                scrollX,
                scrollY,
                0,
                -scrollY,
                ANIMATE_TIME
            )
            mScrollState = ScrollState.Adjust
            postInvalidate()
        } else if (scrollY > scrollRange) {
            mScroller.startScroll(
                scrollX,
                scrollY,
                0,
                scrollRange - scrollY,
                ANIMATE_TIME
            )
            mScrollState = ScrollState.Adjust
            postInvalidate()
        }
    }

    /**
     * Scrollable distance: child height plus vertical margins minus the inner viewport height,
     * never below 0. Example: child 1200, no margins, view 800 with 20 px padding top and bottom
     * gives 1200 - 760 = 440; with no child it is 0.
     */
    private val scrollRange: Int
        get() {
            var scrollRange = 0
            if (childCount > 0) {
                val child = getChildAt(0)
                val lp = child.layoutParams as LayoutParams
                scrollRange = Math.max(
                    0, child.height + lp.topMargin + lp.bottomMargin - (height - paddingTop - paddingBottom)
                )
            }
            return scrollRange
        }

    // Slows down dragging while over-scrolled, the further past the edge the stronger
    private fun dampDy(dy: Int): Int {
        // With no overscroll limit there is nothing to scale against, so deltas pass through.
        if (userMaxOverScrollY == 0) {
            return dy
        }

        // Only motion further outward is damped: r falls from 1 at the edge to 0 at
        // userMaxOverScrollY past it, and DecelerateInterpolator(2f) maps it to 1 - (1 - r)^4.
        // Example: limit 300, scrollY -150, dy -10 gives r 0.5, factor 0.9375, result -9 after
        // truncation. At -300 the factor is 0; moving back toward the content keeps ratio 1.
        val ratio: Float
        if (scrollY <= 0) {
            ratio = if (dy < 0) {
                1 - max(0f, min(1f, -scrollY / userMaxOverScrollY.toFloat()))
            } else {
                1f
            }
            return (mDecelerateInterpolator.getInterpolation(ratio) * dy).toInt()
        } else if (scrollY >= scrollRange) {
            ratio = if (dy > 0) {
                val des = scrollY - scrollRange
                1 - max(0f, min(1f, des / userMaxOverScrollY.toFloat()))
            } else {
                1f
            }
            return (mDecelerateInterpolator.getInterpolation(ratio) * dy).toInt()
        }
        return dy
    }

    private fun stopScroller() {
        if (!mScroller.isFinished) {
            mScroller.abortAnimation()
        }
    }

    private fun initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        } else {
            mVelocityTracker?.clear()
        }
    }

    private fun initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
    }

    /**
     * recycle returns the tracker to the platform pool, so the field is cleared to stop any later
     * use.
     */
    private fun recycleVelocityTracker() {
        mVelocityTracker?.recycle()
        mVelocityTracker = null
    }

    /**
     * Decoding may return null; dispatchDraw then draws nothing and tries again on the next frame.
     */
    private fun createShadowBitmap(): Bitmap? =
        BitmapFactory.decodeResource(
            context.resources,
            browser.privatebrowser.webbrowser.videodownloader.R.drawable.abc_title_shadow_d
        )

    /**
     * Draws the shadow after the children so it lies over them. The canvas uses scrolled content
     * coordinates, so a rect starting at scrollY sits at the top of the visible area. With the
     * flag off, the cached bitmap is recycled and dropped, then decoded again if the flag returns.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        if (isShowDownShadow) {
            if (scrollY > 0) {
                val bitmap = mShadowBitmap ?: createShadowBitmap().also { mShadowBitmap = it }
                if (bitmap != null) {
                    mRect.set(0, scrollY, width, scrollY + mShadowHeight)
                    canvas.drawBitmap(bitmap, null, mRect, null)
                }
            }
        } else {
            mShadowBitmap?.recycle()
            mShadowBitmap = null
        }
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollCallback?.invoke(t)
    }
}
