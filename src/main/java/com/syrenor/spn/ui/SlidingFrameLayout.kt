/*
 * Lets the user drag the content to the right and then either lets it go or springs it back.
 * Dragging right moves scrollX from 0 toward -width. onInterceptTouchEvent watches the down and
 * move positions and takes over the gesture once it sees a mostly horizontal rightward drag.
 * onTouchEvent then scrolls by each finger delta. On release, smoothToBalance either slides the
 * content fully off to -width or returns it to 0, using a Scroller. computeScroll advances that
 * Scroller on each frame and posts scrollFinished once scrollX reaches -width. onScrollChanged
 * reports every position and fades a dark backdrop as the content leaves.
 */
package com.syrenor.spn.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.view.animation.DecelerateInterpolator
import android.view.animation.Interpolator
import android.widget.FrameLayout
import android.widget.Scroller

import com.syrenor.base.util.DensityUtil

/**
 * Lets the user swipe the content right to dismiss it.
 */
open class SlidingFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    companion object {

        /**
         * The different states for touch events.
         */
        private const val TOUCH_STATE_REST = 0

        /**
         * DOWN means a down was accepted and movement is still under the touch slop. SCROLLING
         * means the drag has been claimed, and onTouchEvent moves the content.
         */
        private const val TOUCH_STATE_DOWN = 1

        private const val TOUCH_STATE_SCROLLING = 2

        /**
         * The maximum duration of settle animations, in milliseconds.
         */
        private const val MAX_SETTLE_DURATION = 250

        /**
         * Quintic ease-out interpolator.
         */
        private val sInterpolator = object : Interpolator {
            override fun getInterpolation(t: Float): Float {
                var t = t
                t -= 1.0f
                return (t * t * t * t * t + 1.0f)
            }
        }
    }

    /* A callback to allow the parent to be notified of scroll position changes */

    var scrollChanged: ((left: Int, top: Int) -> Unit)? = null

    /**
     * Posted from computeScroll when scrollX reaches -width. It fires at most once for the life of
     * the view, because isScrollFinished is never reset here.
     */
    var scrollFinished: (() -> Unit)? = null

    /**
     * The active x pointer. Used to keep track of the last recorded x location in the case of a
     * drag.
     */
    private var mActivePointerId = -1

    /**
     * Position of the last ACTION_DOWN seen in onInterceptTouchEvent. The slop checks in
     * ACTION_MOVE measure from this point, not from the previous move.
     */
    private var mDownMotionX = 0f

    private var mDownMotionY = 0f

    /**
     * Last x of the active pointer. onTouchEvent scrolls by the difference between this value and
     * the new x, so it must be reset whenever the active pointer changes, or the content would
     * jump.
     */
    private var mLastMotionX = 0f

    private var mLastMotionY = 0f

    /**
     * When false, both touch handlers fall back to FrameLayout behaviour, so no drag is ever
     * started.
     */
    private var isScrollEnable = true

    /**
     * Whether the finish callback has already been posted.
     */
    private var isScrollFinished = false

    /**
     * The scroller driving the settle animations.
     */
    private var mScroller = Scroller(
        context,
        DecelerateInterpolator()
    )

    /**
     * Distance in mPixels a touch can wander before we think the user is scrolling.
     */
    private var mScrollTouchSlop = 0

    /**
     * The touch state (REST, DOWN, or SCROLLING).
     */
    private var mTouchState = TOUCH_STATE_REST

    /**
     * Created lazily and recycled and nulled on up or cancel. The `!!` uses rely on one of the
     * init helpers having run earlier in the same event.
     */
    private var mVelocityTracker: VelocityTracker? = null

    /**
     * The maximum fling velocity.
     */
    private var mMaxVelocityX = 3000

    /**
     * 只允许从左侧边缘开始滑动
     */
    var scrollEdgeEnable = false

    /**
     * 边缘宽度 15dp
     */
    private var edgeSize = 0

    /**
     * The slop and the maximum fling velocity come from the system, scaled to screen density. The
     * edge strip used by scrollEdgeEnable is 15dp converted to pixels.
     */
    init {
        val configuration = ViewConfiguration.get(
            getContext()
        )
        mScrollTouchSlop = configuration.scaledTouchSlop
        val configuration2 = ViewConfiguration.get(getContext())
        mMaxVelocityX = configuration2.scaledMaximumFlingVelocity
        edgeSize = DensityUtil.dip2px(context, 15f)
    }

    fun setScrollEnable(isScrollEnable: Boolean) {
        this.isScrollEnable = isScrollEnable
    }

    /**
     * Animates from the current scrollX to -width. The duration is the remaining fraction of the
     * width times 250ms, kept between 150 and 250. For example, with width 1000 and scrollX -300:
     * i = -700, abs = 0.7, giving 175ms. isScrollFinishing is never cleared, so only the first
     * call does anything.
     */
    open fun scrollToFinish() {
        if (isScrollFinishing) {
            return
        }
        isScrollFinishing = true
        val width = width
        val i = -width - scrollX
        val abs = Math.abs(i).toFloat() / width
        val i2 = MAX_SETTLE_DURATION
        val min = Math.min(
            i2, 0.6.times(
                i2
            ).toInt().coerceAtLeast((abs * i2).toInt())
        )
        mScroller!!.startScroll(scrollX, scrollY, i, 0, min)
        postInvalidate()
    }

    private var isScrollFinishing = false

    /**
     * Alpha falls from 255 to 0 as the content leaves, using (1 - min(1, |scrollX|/width)) * 255.
     * For example, width 1000 and scrollX -250 give 191.
     */
    private fun updateBgDrawable() {
        val abs = Math.abs(scrollX).toFloat() / width
        var i = ((1.0f - (if (abs > 1.0f) 1.0f else abs)) * 255.0f).toInt()
        val background = background
        background?.alpha = i
    }

    /**
     * While a settle animation runs, every event is taken, so children get nothing until the
     * content comes to rest.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!isScrollEnable) {
            return super.onInterceptTouchEvent(ev)
        }
        if (!mScroller.isFinished) {
            return true
        }
        initOrResetVelocityTracker()
        val x = ev.x
        val y = ev.y
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mDownMotionX = x
                mDownMotionY = y
                // With scrollEdgeEnable set, a down more than edgeSize from the left edge stays at
                // REST. The MOVE branch only acts on DOWN, so that gesture is never intercepted.
                if (scrollEdgeEnable && x > edgeSize) {
                    mTouchState = TOUCH_STATE_REST
                } else {
                    initOrResetVelocityTracker()
                    mTouchState = TOUCH_STATE_DOWN
                    mActivePointerId = ev.getPointerId(ev.actionIndex)
                    mVelocityTracker!!.addMovement(ev)
                    mLastMotionX = x
                    mLastMotionY = y
                    if (!mScroller.isFinished) {
                        mScroller.abortAnimation()
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                if (mTouchState == TOUCH_STATE_DOWN) {
                    // Only rightward movement beyond the slop counts. If the vertical movement is
                    // also beyond the slop, the gesture is handed back as REST until the next
                    // down. With a slop of 16: dx 20 and dy 5 give SCROLLING, while dx 20 and dy
                    // 30 give REST.
                    if (x - mDownMotionX > mScrollTouchSlop) {
                        if (Math.abs(
                                (mDownMotionY - y).toInt()
                            ) > mScrollTouchSlop
                        ) {
                            mTouchState = TOUCH_STATE_REST
                        } else {
                            mVelocityTracker!!.addMovement(ev)
                            mTouchState = TOUCH_STATE_SCROLLING
                        }
                    }
                }
                mLastMotionX = x
                mLastMotionY = y
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                mActivePointerId = -1
                recycleVelocityTracker()
                mTouchState = TOUCH_STATE_REST
            }

            // When the tracked finger lifts, tracking moves to another pointer. That is the last
            // pointer index, or the second-to-last if the lifted finger was last. With three
            // pointers, lifting index 2 picks index 1, and lifting index 0 picks index 2.
            MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = ev.actionIndex
                val pointerId = ev.getPointerId(pointerIndex)
                if (pointerId == mActivePointerId) {
                    val i = if (pointerIndex == ev.pointerCount - 1) {
                        ev.pointerCount - 2
                    } else {
                        ev.pointerCount - 1
                    }
                    mLastMotionX = ev.getX(i)
                    mActivePointerId = ev.getPointerId(i)
                }
            }

            else -> {}
        }
        // Returning true makes FrameLayout send the rest of the gesture to onTouchEvent and a
        // cancel to the child.
        return (mTouchState == TOUCH_STATE_SCROLLING)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!mScroller.isFinished) {
            return true
        }
        // A gesture left at REST gets plain FrameLayout handling, so drags that were never claimed
        // do not move the content.
        if ((mTouchState == TOUCH_STATE_REST) || !isScrollEnable) {
            return super.onTouchEvent(event)
        }
        initVelocityTrackerIfNotExists()
        mVelocityTracker!!.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mActivePointerId = event.getPointerId(event.actionIndex)
                mLastMotionX = event.getX(event.actionIndex)
                if (!mScroller.isFinished) {
                    mScroller.abortAnimation()
                }
            }

            MotionEvent.ACTION_MOVE -> {
                val x: Float
                val pointerIndex = event.findPointerIndex(mActivePointerId)
                // If the active pointer cannot be found, for example while its id is -1, the first
                // pointer's x is used instead.
                x = if (pointerIndex < 0) {
                    event.getX()
                } else {
                    event.getX(event.findPointerIndex(mActivePointerId))
                }
                // i is positive when the finger moves left. The result is clamped so scrollX stays
                // within [-width, 0]. For example, at scrollX -50 a left move of 80 would reach
                // +30, so it scrolls by 50 and lands on 0.
                val i = (mLastMotionX - x).toInt()
                if (scrollX + i > 0) {
                    scrollBy(-scrollX, 0)
                } else if (scrollX + i < -width) {
                    scrollBy(-width - scrollX, 0)
                } else {
                    scrollBy(i, 0)
                }
                mLastMotionX = x
            }

            MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                mActivePointerId = -1
                // Velocity is in pixels per second and capped at mMaxVelocityX. The manual clamp
                // keeps it within ±max in both directions. A positive value means the finger was
                // moving right.
                mVelocityTracker!!.computeCurrentVelocity(1000, mMaxVelocityX.toFloat())
                var xVelocity = mVelocityTracker!!.xVelocity.toInt()
                if (xVelocity > mMaxVelocityX) {
                    xVelocity = mMaxVelocityX
                }
                if (xVelocity < -mMaxVelocityX) {
                    xVelocity = -mMaxVelocityX
                }
                smoothToBalance(xVelocity)
                recycleVelocityTracker()
                mTouchState = TOUCH_STATE_REST
            }

            // The newest finger becomes the tracked one. Resetting the last x to that finger's
            // position stops the content from jumping by the distance between fingers.
            MotionEvent.ACTION_POINTER_DOWN -> {
                val pointerIndex = event.actionIndex
                mActivePointerId = event.getPointerId(pointerIndex)
                mLastMotionX = event.getX(pointerIndex)
            }

            MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = event.actionIndex
                val pointerId = event.getPointerId(pointerIndex)
                if (pointerId == mActivePointerId) {
                    val i = if (pointerIndex == event.pointerCount - 1) {
                        event.pointerCount - 2
                    } else {
                        event.pointerCount - 1
                    }
                    mLastMotionX = event.getX(i)
                    mActivePointerId = event.getPointerId(i)
                }
            }

            else -> {}
        }
        return true
    }

    /**
     * Clearing an existing tracker instead of obtaining a new one reuses the object between
     * gestures.
     */
    private fun initOrResetVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        } else {
            mVelocityTracker!!.clear()
        }
    }

    private fun initVelocityTrackerIfNotExists() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain()
        }
    }

    /**
     * After recycle the tracker must not be touched again, so the field is nulled and the next
     * gesture obtains a fresh one.
     */
    private fun recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker!!.recycle()
            mVelocityTracker = null
        }
    }

    /**
     * Called during drawing. While the Scroller is running, each call applies its current position
     * and asks for another frame.
     */
    override fun computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.currX, mScroller.currY)
            postInvalidate()
        }
        // Once the content is fully off to the left edge, the callback is posted rather than
        // called, so it runs after the current draw pass. The flag makes it fire only once.
        if (scrollX <= -width && scrollFinished != null && !isScrollFinished) {
            isScrollFinished = true
            post(object : Runnable {
                override fun run() {
                    scrollFinished?.invoke()
                }
            })
        }
    }


    /**
     * Notifies [scrollChanged] and fades the dimmed background while the content slides.
     *
     * @param l    The new scroll x value.
     * @param t    The new scroll y value.
     * @param oldl The old scroll x value.
     * @param oldt The old scroll y value.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        if (null != scrollChanged) {
            scrollChanged!!.invoke(l, t)
        }
        // A negative scrollX means the content has moved right. A translucent black backdrop is
        // added only if there is none, then faded. At 0 or above, the backdrop is removed, so the
        // next slide recreates it.
        if (l < 0) {
            if (background == null) {
                setBackgroundColor(Color.parseColor("#9a000000"))
            }
            updateBgDrawable()
        } else {
            setBackground(null)
        }
    }


    /**
     * Finishes the swipe on a fast rightward fling or when more than half of the width has been
     * scrolled, otherwise smoothly scrolls back to the start.
     *
     * @param velocity the horizontal fling velocity.
     */
    private fun smoothToBalance(velocity: Int) {
        // && binds tighter than ||. The swipe finishes either on a rightward fling faster than a
        // tenth of the maximum velocity, or when more than half the width has been scrolled.
        // Otherwise the content returns to 0 with the same duration rule: width 1000 and scrollX
        // -200 give 50ms, raised to the 150ms floor.
        if (Math.abs(velocity) > mMaxVelocityX / 10 && velocity > 0 || Math.abs(
                scrollX
            ) > width / 2
        ) {
            scrollToFinish()
        } else {
            val width = width
            val i = -scrollX
            val abs = Math.abs(i).toFloat() / width
            val i2 = MAX_SETTLE_DURATION
            val min = Math.min(
                i2,
                0.6.times(
                    i2
                ).toInt().coerceAtLeast((abs * i2).toInt())
            )
            mScroller!!.startScroll(scrollX, scrollY, i, 0, min)
            postInvalidate()
        }
    }

}
