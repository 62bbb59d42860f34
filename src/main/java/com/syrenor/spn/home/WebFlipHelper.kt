/*
 * Runs an edge-swipe back/forward gesture over a FrameLayout. The intercept handler watches each
 * gesture until it turns mainly horizontal past the paging touch slop. It then picks Back for a
 * rightward drag or Forward for a leftward one, and claims the gesture only if canBack or
 * canForward allows it. The touch handler slides a lazily added arrow icon in from the start or
 * end edge by each move's delta, clamped to the icon width. On lift or cancel, resetFlipIcon
 * animates the icon back out and calls goBack or goForward when more than 80% of it was showing.
 */
package com.syrenor.spn.home

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.Gravity
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewPropertyAnimator
import android.widget.FrameLayout
import android.widget.ImageView
import browser.privatebrowser.webbrowser.videodownloader.R
import com.syrenor.base.util.DensityUtil
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

class WebFlipHelper(private val container: FrameLayout) {

    /**
     * Direction chosen for the current gesture. Invalid marks a direction that was detected but
     * refused by canBack/canForward, which stops any further detection until the next ACTION_DOWN
     * in onInterceptTouchEvent.
     */
    private sealed class FlipType {
        object Invalid : FlipType()
        object Forward : FlipType()
        object Back : FlipType()
    }

    /**
     * Null means the gesture is still undecided; detection in both handlers only runs while it is
     * null, so a direction is picked at most once per gesture.
     */
    private var mFlipType: FlipType? = null
    private var mDownX: Float = -1F
    private var mDownY: Float = -1F
    private var mLastTouchX: Float = -1F
    private var mLastTouchY: Float = -1F
    /**
     * -1 means no tracked pointer; findPointerIndex then returns a negative index, and ACTION_MOVE
     * falls back to the first pointer's coordinates.
     */
    private var mActivePointerId: Int = -1
    private val mTouchSlop: Int
    /**
     * Serves as both the icon width and the full drag travel: an icon is hidden at ±mFlipWidth and
     * fully shown at 0.
     */
    private val mFlipWidth: Int
    private val mFlipHeight: Int
    private var mFlipBackIcon: ImageView? = null
    private var mFlipForwardIcon: ImageView? = null
    private var mFlipForwardAnim: ViewPropertyAnimator? = null
    private var mFlipBackAnim: ViewPropertyAnimator? = null

    private val mAnimDuration: Int = 200

    /**
     * Hooks supplied by the owner; with the defaults canBack and canForward are false, so no
     * gesture is ever intercepted until they are replaced.
     */
    var isFlipEnable: () -> Boolean = { true }
    var canBack: () -> Boolean = { false }
    var canForward: () -> Boolean = { false }
    var goBack: (() -> Unit)? = null
    var goForward: (() -> Unit)? = null
    private var enableInterrupt: () -> Boolean = { true }

    init {
        val configuration = ViewConfiguration.get(container.context)
        // The paging slop, not the plain touch slop, is the minimum horizontal distance before a
        // direction is chosen.
        mTouchSlop = configuration.scaledPagingTouchSlop
        mFlipWidth = DensityUtil.dip2px(container.context, 34F)
        mFlipHeight = DensityUtil.dip2px(container.context, 70F)
    }

    fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mActivePointerId = ev.getPointerId(ev.actionIndex)
                mDownX = ev.getX(ev.actionIndex)
                mDownY = ev.getY(ev.actionIndex)
                mLastTouchX = mDownX
                mLastTouchY = mDownY
                // A new gesture starts undecided, which also clears an Invalid left over from the
                // previous one.
                mFlipType = null
            }

            MotionEvent.ACTION_UP -> {
                mActivePointerId = -1
                mFlipType = null
            }

            MotionEvent.ACTION_CANCEL -> {
                mActivePointerId = -1
                mFlipType = null
            }

            MotionEvent.ACTION_MOVE -> {
                val pIndex = ev.findPointerIndex(mActivePointerId)
                val y = if (pIndex < 0) ev.y else ev.getY(pIndex)
                val x = if (pIndex < 0) ev.x else ev.getX(pIndex)
                val dy = y - mDownY
                val dx = x - mDownX
                // Requires a horizontal-dominant drag of at least the slop, measured from the down
                // point rather than from the last move, so slow drags still accumulate.
                if (abs(dx) > abs(dy) && abs(dx) >= mTouchSlop && enableInterrupt() && isFlipEnable() && mFlipType == null) {
                    // A negative dx is a leftward drag, which reveals the forward icon from the
                    // end edge; the icon is created here, still hidden off-screen.
                    if (dx < 0) {
                        mFlipType = FlipType.Forward
                        getAndAddFlipIcon(false)
                    } else {
                        mFlipType = FlipType.Back
                        getAndAddFlipIcon(true)
                    }
                }

                mLastTouchX = x
                mLastTouchY = y
            }

            // A new finger becomes the tracked pointer and its position becomes the new origin for
            // dx and dy.
            MotionEvent.ACTION_POINTER_DOWN -> {
                val pIdx = ev.actionIndex
                mActivePointerId = ev.getPointerId(pIdx)
                mDownX = ev.getX(pIdx)
                mDownY = ev.getY(pIdx)
                mLastTouchX = mDownX
                mLastTouchY = mDownY
            }

            MotionEvent.ACTION_POINTER_UP -> {
                val pIdx = ev.actionIndex
                val pId = ev.getPointerId(pIdx)
                if (pId == mActivePointerId) {
                    // When the active pointer lifts, tracking moves to another pointer still down.
                    val newIndex = if (pIdx == 0) 1 else 0
                    mLastTouchX = ev.getX(newIndex)
                    mLastTouchY = ev.getY(newIndex)
                    mActivePointerId = ev.getPointerId(newIndex)
                }
            }
        }

        // True claims the gesture, so later events of it reach onTouchEvent; a refused direction
        // turns Invalid so it is not re-detected on every move.
        if (mFlipType == FlipType.Back) {
            return if (canBack()) {
                true
            } else {
                mFlipType = FlipType.Invalid
                false
            }
        } else if (mFlipType == FlipType.Forward) {
            return if (canForward()) {
                true
            } else {
                mFlipType = FlipType.Invalid
                false
            }
        }

        return false
    }

    fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mActivePointerId = ev.getPointerId(ev.actionIndex)
                mDownX = ev.getX(ev.actionIndex)
                mDownY = ev.getY(ev.actionIndex)
                mLastTouchX = mDownX
                mLastTouchY = mDownY
            }

            MotionEvent.ACTION_UP -> {
                mActivePointerId = -1
                // resetFlipIcon reads mFlipType, so it must run before the type is cleared.
                resetFlipIcon()
                mFlipType = null
            }

            MotionEvent.ACTION_CANCEL -> {
                mActivePointerId = -1
                resetFlipIcon()
                mFlipType = null
            }

            MotionEvent.ACTION_MOVE -> {
                val pIndex = ev.findPointerIndex(mActivePointerId)
                val y = if (pIndex < 0) ev.y else ev.getY(pIndex)
                val x = if (pIndex < 0) ev.x else ev.getX(pIndex)
                val dy = y - mDownY
                val dx = x - mDownX
                // Same detection as in the intercept path, but without enableInterrupt, for
                // gestures that arrive here without being intercepted.
                if (abs(dx) > abs(dy) && abs(dx) >= mTouchSlop && isFlipEnable() && mFlipType == null) {
                    if (dx < 0) {
                        mFlipType = FlipType.Forward
                        getAndAddFlipIcon(false)
                    } else {
                        mFlipType = FlipType.Back
                        getAndAddFlipIcon(true)
                    }
                }

                if (mFlipType == FlipType.Back) {
                    // Uses the per-move delta rather than the total drag, so the icon follows the
                    // finger from wherever it currently sits, including mid-animation.
                    val tmpDx = x - mLastTouchX
                    val flipIcon = getAndAddFlipIcon(true)
                    // A drag takes over from a running slide-out animation; clearing the field
                    // also lets resetFlipIcon start a new one on lift.
                    mFlipBackAnim?.cancel()
                    mFlipBackAnim = null
                    // Keeps the back icon between hidden and fully shown: with mFlipWidth 102,
                    // translationX -102 plus a 30 px move gives -72, and a further 200 px move is
                    // capped at 0.
                    flipIcon.translationX =
                        max(-mFlipWidth.toFloat(), min(0F, flipIcon.translationX + tmpDx))
                } else if (mFlipType == FlipType.Forward) {
                    val tmpDx = x - mLastTouchX
                    val flipIcon = getAndAddFlipIcon(false)
                    mFlipForwardAnim?.cancel()
                    mFlipForwardAnim = null
                    // Mirror of the back case: the forward icon moves from +mFlipWidth down
                    // towards 0 as the finger moves left.
                    flipIcon.translationX =
                        max(0F, min(mFlipWidth.toFloat(), flipIcon.translationX + tmpDx))
                }

                mLastTouchX = x
                mLastTouchY = y
            }

            MotionEvent.ACTION_POINTER_DOWN -> {
                val pIdx = ev.actionIndex
                mActivePointerId = ev.getPointerId(pIdx)
                mDownX = ev.getX(pIdx)
                mDownY = ev.getY(pIdx)
                mLastTouchX = mDownX
                mLastTouchY = mDownY
            }

            MotionEvent.ACTION_POINTER_UP -> {
                val pIdx = ev.actionIndex
                val pId = ev.getPointerId(pIdx)
                if (pId == mActivePointerId) {
                    val newIndex = if (pIdx == 0) 1 else 0
                    mLastTouchX = ev.getX(newIndex)
                    mLastTouchY = ev.getY(newIndex)
                    mActivePointerId = ev.getPointerId(newIndex)
                }
            }
        }

        if (mFlipType == FlipType.Back) {

        } else if (mFlipType == FlipType.Forward) {

        }

        // Always consumes the event, whether or not a direction was chosen.
        return true
    }

    /**
     * Creates at most one icon per direction and reuses it; each is sized mFlipWidth by
     * mFlipHeight and pinned to its edge, vertically centred.
     */
    private fun getAndAddFlipIcon(isBack: Boolean): ImageView {
        if (isBack) {
            mFlipBackIcon?.let { return it }
            val imageView = ImageView(container.context)
            mFlipBackIcon = imageView
            imageView.setBackgroundResource(R.drawable.web_slid_back_icon_bg)
            imageView.setImageResource(R.drawable.abc_slide_back)
            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            val params = FrameLayout.LayoutParams(mFlipWidth, mFlipHeight)
            params.gravity = Gravity.START or Gravity.CENTER_VERTICAL
            imageView.layoutParams = params
            // Starts shifted fully past the start edge, so it stays invisible until a drag pulls
            // it in.
            imageView.translationX = -mFlipWidth.toFloat()
            container.addView(imageView)
            return imageView
        } else {
            mFlipForwardIcon?.let { return it }
            val imageView = ImageView(container.context)
            mFlipForwardIcon = imageView
            imageView.setBackgroundResource(R.drawable.web_slid_forward_icon_bg)
            imageView.setImageResource(R.drawable.abc_slide_forward)
            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            val params = FrameLayout.LayoutParams(mFlipWidth, mFlipHeight)
            params.gravity = Gravity.END or Gravity.CENTER_VERTICAL
            imageView.layoutParams = params
            imageView.translationX = mFlipWidth.toFloat()
            container.addView(imageView)
            return imageView
        }
    }

    private fun resetFlipIcon() {
        // Does nothing when no direction was chosen; Invalid matches neither branch, so it is also
        // ignored.
        val curFlipType = mFlipType ?: return
        if (curFlipType == FlipType.Back) {
            // An animation already running means the release was already handled, so navigation is
            // not triggered twice.
            if (mFlipBackAnim != null) {
                return
            }
            val flipIcon = mFlipBackIcon ?: return
            val translationX = flipIcon.translationX
            // Fraction of the icon on screen: with mFlipWidth 102 and translationX -10, percent is
            // 92/102 ≈ 0.90, giving 180 ms and triggering goBack; at -30 it is ≈ 0.71, giving 141
            // ms and no navigation.
            val percent = min(1F, max(0F, (mFlipWidth - abs(translationX)) / mFlipWidth))
            val duration = (mAnimDuration * percent).toLong()
            mFlipBackAnim = flipIcon.animate().translationX(-mFlipWidth.toFloat()).setDuration(
                duration
            ).setListener(object : AnimatorListenerAdapter() {
                // Clearing the field on end lets the next release animate again and lets a new
                // drag skip cancelling.
                override fun onAnimationEnd(animation: Animator) {
                    mFlipBackAnim = null
                }
            })
            mFlipBackAnim?.start()
            // Navigation fires as the animation starts, only when more than 80% of the icon was
            // showing at release.
            if (percent > 0.8f && this.goBack != null) {
                this.goBack?.invoke()
            }

        } else if (curFlipType == FlipType.Forward) {
            if (mFlipForwardAnim != null) {
                return
            }
            val flipIcon = mFlipForwardIcon ?: return
            val translationX = flipIcon.translationX
            val percent = min(1F, max(0F, (mFlipWidth - abs(translationX)) / mFlipWidth))
            val duration = (mAnimDuration * percent).toLong()
            mFlipForwardAnim = flipIcon.animate().translationX(mFlipWidth.toFloat()).setDuration(
                duration
            ).setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    mFlipForwardAnim = null
                }
            })
            mFlipForwardAnim?.start()
            if (percent > 0.8f && this.goForward != null) {
                this.goForward?.invoke()
            }
        }
    }

}
