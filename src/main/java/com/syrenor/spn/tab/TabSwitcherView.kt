/*
 * Draws a vertical stack of tab thumbnails on a canvas and lets the user scroll the stack, swipe a
 * tab sideways or tap its close icon to delete it, and tap a tab to open it. Each TabItem keeps a
 * normalized position curveY and an interval to the next tab. setTabCurveY fixes one item's curveY
 * and walks outwards to place the others from their intervals, and updateTabViewPort maps each
 * curveY through an accelerate interpolator into a screen rectangle (viewport) and a bitmap source
 * rectangle (bitmapPort). onTouchEvent feeds vertical drags into setTabCurveY and hands releases
 * to an OverScroller that onDraw polls, while ValueAnimators drive the delete, adjust and
 * transition effects, with animRunning blocking touches and most public calls. Layout math depends
 * on the sizes set in onSizeChanged, and results go out through the ITabAction listener.
 */
package com.syrenor.spn.tab

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator
import android.widget.OverScroller

import browser.privatebrowser.webbrowser.videodownloader.R

import com.syrenor.base.util.DensityUtil

import kotlin.math.roundToInt

/**
 * tab list view
 */

class TabSwitcherView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * Parsed again on every read; onDraw uses it as the stroke colour of the one-pixel border
     * drawn around each tab image.
     */
    private val lineBgColor: Int
        get() = Color.parseColor("#1a000000")

    /**
     * View width set in onSizeChanged; it is also the reference width that the title bar is scaled
     * against, since the bar is drawn at mWidth and shrunk by viewport width / mWidth.
     */
    private var mWidth: Int = 0

    /**
     * View height set in onSizeChanged; onDraw skips items whose viewport top is at or below it.
     */
    private var mHeight: Int = 0

    // the margin top behind mHeight
    private var mMarginTop: Int = 0

    /**
     * Vertical span that curveY maps onto: a tab's top is mMarginTop + mContentHeight *
     * interpolate(curveY), and the reverse interpolator maps a pixel top back to curveY.
     */
    private var mContentHeight: Int = 0

    // the margin(left and right) of the tab page
    private var hMarginMin = 0

    /**
     * List order is stacking order: index 0 is at the top of the stack, and later items are drawn
     * later, so they paint over earlier ones.
     */
    internal var mTabItems: MutableList<TabItem> = ArrayList()
        private set

    // the width and height scale of the tab image
    private var mBitmapWHScale = 0F

    // inset of the tab image from its page
    private var lineMargin = 0
    // the left title text margin from image left
    private var mTabTitleTextMarginLeft = 0

    // draw some beautiful shadow
    private var mTabPageShadowDrawable: Drawable? = null
    /**
     * Padding added above and below the viewport to get the shadow drawable's bounds; the bottom
     * gets an extra lineMargin as well.
     */
    private var mTabPageShadowMarginTopBottom = 0
    private var mTabPageShadowMarginLeftRight = 0

    /**
     * Bottom bar height removed from the view height when computing mBitmapWHScale, the aspect
     * ratio used to crop tab bitmaps.
     */
    private var mBottomHeight = 0

    // curve Y value release,the max and min value
    internal var maxCurveY = 0.0F
    /**
     * Bounds for item 0's curveY only, because fling and checkCurveYAstrict compare item 0; the
     * other tabs follow from the intervals.
     */
    internal var minCurveY = 0.0F
    // plus value when release touch
    private var overCurveUp = 0.0F
    /**
     * Overscroll allowance in curveY units given to the scroller on release: overCurveDown for a
     * positive (downward) velocity, overCurveUp otherwise.
     */
    private var overCurveDown = 0.0F
    // two(up and down) over margin when over min or max value.
    private var mOverMarginTopUp = 0.0F
    /**
     * Pixel distances beyond mEdgeDown and mEdgeUp that updateOverY sets for the top and bottom of
     * the stack.
     */
    private var mOverMarginTopDown = 0.0F
    /**
     * Default curveY gap between neighbouring tabs (0.26 from init); addAllTabItem and addNewTab
     * give it to each item's interval.
     */
    internal var mInterval = 0.0F
    // the edge of the first item could reach
    private var mEdgeDown = 0.0F
    /**
     * Pixel positions that updateOverY converts into maxCurveY (from mEdgeDown) and minCurveY
     * (from mEdgeUp) for the first tab's top.
     */
    private var mEdgeUp = 0.0F

    // increase the hMargin of the tab from small to big
    private var hMarginIncrease = 0
    /**
     * Factor for mViewportInterpolator; the reverse interpolator uses 0.25 / this value so the two
     * interpolators undo each other.
     */
    private var mCurveYCoefficient = 0.0F
    // accelerate the viewport  change when curve y increase
    private lateinit var mViewportInterpolator: AccelerateInterpolator
    // reverse handle viewport(bottom) value to get curve y
    private lateinit var mReverseViewportInterpolator: AccelerateInterpolator
    /**
     * Eases animation progress in the adjust, transition and swipe-back animators, and scales the
     * fling overscroll by speed.
     */
    private lateinit var mDecelerateInterpolator: DecelerateInterpolator
    private lateinit var mAccelerateInterpolator: AccelerateInterpolator
    private lateinit var mWidthScaleInterpolator: AccelerateDecelerateInterpolator

    /**
     * Corner radius of the title bar background; only its top two corners are rounded.
     */
    private var mRadius = 0
    private lateinit var mTabTitleBgDrawable: GradientDrawable
    private lateinit var mTabWebIconDrawable: Drawable
    private lateinit var mTabDeleteDrawable: Drawable
    /**
     * Title bar height at full view width; it is multiplied by viewport width / mWidth wherever a
     * scaled tab needs it.
     */
    private var mTabTitleBgHeight: Int = 0
    /**
     * Shared by the border stroke in onDraw and the title text in drawTitle, so each use sets
     * colour, style and alpha before drawing.
     */
    private var mTabTitleTextPaint = Paint()
    /**
     * Space kept free at the right of the title for the delete icon when the title is trimmed to
     * fit.
     */
    private var mTabTitleTextMarginRight = 0

    /**
     * Converts float curveY to the integer positions OverScroller works in; init replaces it with
     * 1500 * density, so density 3 gives 4500 and curveY 0.32 becomes 1440.
     */
    private var mScaleCurve = 5000F
    /**
     * Position of the down event (or the latest pointer-down); touch slop is measured from it to
     * choose a drag orientation.
     */
    private var mDownMotionX: Float = 0.toFloat()
    private var mDownMotionY: Float = 0.toFloat()
    /**
     * Position of the previous move event; each move uses the difference from it, not from the
     * down point.
     */
    private var mLastMotionX: Float = 0.toFloat()
    private var mLastMotionY: Float = 0.toFloat()
    /**
     * Scroll position is item 0's curveY times mScaleCurve; onDraw reads it each frame while it
     * runs.
     */
    private lateinit var mScroller: OverScroller
    /**
     * Obtained on the first event of a gesture and recycled on up or cancel.
     */
    private var mVelocityTracker: VelocityTracker? = null
    private lateinit var mPath: Path

    /**
     * Pointer whose coordinates drive the drag; ACTION_POINTER_DOWN and ACTION_POINTER_UP reassign
     * it.
     */
    private var mActivePointerId = -1

    /**
     * Distance a finger must travel from the down point before a drag orientation is chosen.
     */
    private var mTouchSlop: Int = 0
    private var mMaxVelocity = 3000
    /**
     * Read from ViewConfiguration in init; a horizontal release must exceed three times this speed
     * to delete a tab.
     */
    private var mMinVelocity = 3000

    // avoid new
    private lateinit var drawViewport: RectF
    /**
     * Scratch rectangles reused every frame to avoid allocation; drawTitle, drawPageShadow and
     * isTouchDelete all overwrite mRectF, mRectF2 and mRect.
     */
    private lateinit var mRectF: RectF
    private lateinit var mRectF2: RectF
    private lateinit var mRect: Rect

    // means click or drag item view
    private var mReferTabItem: TabItem? = null

    /**
     * Chosen once per gesture when the finger first passes the touch slop, and reset to null on up
     * or cancel.
     */
    private var mDragOrientation: DragOrientation? = null

    /**
     * Index of the tab being swiped or deleted, -1 when there is none; the delete animation keeps
     * the TabItem itself, not this index.
     */
    private var deleteIndex = -1

    /**
     * Receives taps, deletions and transition progress; every call site checks it for null.
     */
    var mITabAction: ITabAction? = null

    /**
     * Set by the delete, swipe-back, adjust and delete-all animators while they run; onTouchEvent
     * ignores touches and several public methods return early while it is true.
     */
    var animRunning = false

    /**
     * Callbacks from the view: onTabDelete gets the item's index before removal, transUpdate gets
     * eased progress (1 is the stacked layout, 0 is full screen), and drawDefBitmap fires once for
     * each default-bitmap item when it is first drawn.
     */
    interface ITabAction {
        fun onTabClick(index: Int)

        fun onTabDeleteAll()

        fun onTabDelete(index: Int)

        fun transAnimStart(enter: Boolean)

        fun transAnimEnd(enter: Boolean)

        fun transUpdate(value: Float)

        fun drawDefBitmap(tabKey: String, index: Int)
    }

    init {
        init()
    }

    /**
     * Reads touch slop and fling speeds, loads drawables and sizes, and builds the interpolators;
     * the size-dependent fields wait for onSizeChanged.
     */
    private fun init() {
        // Being clickable lets super.onTouchEvent consume the gesture, so the view keeps getting
        // move and up events.
        isClickable = true
        isLongClickable = true
        mScroller = OverScroller(context)
        mTouchSlop = ViewConfiguration.get(context).scaledTouchSlop
        mMaxVelocity = ViewConfiguration.get(context).scaledMaximumFlingVelocity
        mMinVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity

        mPath = Path()

        mTabTitleBgHeight = resources.getDimensionPixelSize(R.dimen.url_bar_height)
        mTabWebIconDrawable = resources.getDrawable(R.drawable.abc_lable_default_d)
        mTabDeleteDrawable = resources.getDrawable(R.drawable.abc_lable_close_d)
        mTabPageShadowDrawable = resources.getDrawable(R.drawable.abc_label_shadow_d)
        mTabTitleBgDrawable = GradientDrawable()

        lineMargin = DensityUtil.dip2px(context, 4f)
        mRadius = DensityUtil.dip2px(context, 4f)
        // GradientDrawable reads the radii as x,y pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the top corners are rounded.
        val radius = floatArrayOf(mRadius.toFloat(), mRadius.toFloat(), mRadius.toFloat(), mRadius.toFloat(), 0f, 0f, 0f, 0f)
        mTabTitleBgDrawable.cornerRadii = radius
        mTabPageShadowMarginTopBottom = DensityUtil.dip2px(context, 10f)
        mTabPageShadowMarginLeftRight = DensityUtil.dip2px(context, 10f)

        mTabTitleTextMarginLeft = DensityUtil.dip2px(context, 43f)
        mTabTitleTextMarginRight = DensityUtil.dip2px(context, 44f)

        mBottomHeight = resources.getDimensionPixelSize(R.dimen.bottom_menu_bar_height)
        mScaleCurve = (1500 * DensityUtil.getScreenDensity(context)).toFloat()

        drawViewport = RectF()
        mRectF = RectF()
        mRect = Rect()
        mRectF2 = RectF()

        mTabTitleTextPaint.isAntiAlias = true
        mTabTitleTextPaint.textSize = DensityUtil.dip2px(context, 15f).toFloat()
        mTabTitleTextPaint.textAlign = Paint.Align.LEFT

        mInterval = 0.26f
        mCurveYCoefficient = 1.6f
        // AccelerateInterpolator(f) returns t^(2f), so this is t^3.2 and the reverse is t^(1/3.2):
        // 0.5 maps to about 0.109, and 0.109 maps back to about 0.5.
        mViewportInterpolator = AccelerateInterpolator(mCurveYCoefficient)
        mReverseViewportInterpolator = AccelerateInterpolator(0.25f / mCurveYCoefficient)
        mWidthScaleInterpolator = AccelerateDecelerateInterpolator()
        mDecelerateInterpolator = DecelerateInterpolator()
        mAccelerateInterpolator = AccelerateInterpolator()

        mTabItems = ArrayList()

        setBackgroundColor(resources.getColor(com.syrenor.videoplayer.R.color.transparent))
        mTabTitleBgDrawable.setColor(Color.parseColor("#ffffff"))
    }

    /**
     * Replaces any earlier listener; passing the property directly does the same.
     */
    fun setTabActionListener(tabAction: ITabAction) {
        mITabAction = tabAction
    }

    // handle max and min you can drag is the same,so invoke it when mContentHeight,
    // hMarginMin,mMarginTop change or mBitmapWHScale change.
    internal fun updateOverY() {
        // Nothing to bound before the view is sized (mMarginTop is 0) or while the list is empty.
        if (mMarginTop == 0 || mTabItems.size == 0) {
            return
        }
        // A single tab is held at curveY 0.32 by equal bounds, so any fling or drag springs it
        // back there.
        if (mTabItems.size == 1) {
            mOverMarginTopDown = mMarginTop * 0.25f
            mOverMarginTopUp = mMarginTop * 0.25f
            maxCurveY = 0.32f
            minCurveY = 0.32f
            mEdgeDown = mMarginTop + mContentHeight * getCurveInterpolatorY(0.32f)
            mEdgeUp = mEdgeDown
            overCurveDown = 0.14f
            overCurveUp = 0.14f
            return
        }
        mOverMarginTopDown = mMarginTop * 1.5f
        mOverMarginTopUp = mMarginTop * 0.25f
        mEdgeDown = mMarginTop * 2.5f
        mEdgeUp = mMarginTop * 1.4f
        // Pixel edges turn into curve units via the reverse interpolator; with mMarginTop 100 and
        // mContentHeight 1500, mEdgeDown 250 gives 0.1^0.3125 ≈ 0.487.
        maxCurveY = mReverseViewportInterpolator.getInterpolation(astrictValue((mEdgeDown - mMarginTop) / mContentHeight))
        // mEdgeUp limits the last tab's top, and that tab sits mInterval*(n-1) below item 0, so
        // the offset is subtracted; mEdgeUp 140 gives ≈0.322, and three tabs give 0.322 - 0.52 =
        // -0.198.
        minCurveY = mReverseViewportInterpolator.getInterpolation(astrictValue((mEdgeUp - mMarginTop) / mContentHeight)) - mInterval * (mTabItems.size - 1)
        overCurveDown = 0.25f
        overCurveUp = 0.14f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Drawn in list order, so each later tab covers the lower part of the one before it.
        for (i in mTabItems.indices) {
            val item = mTabItems[i]
            // Empty viewports (not yet laid out) and tabs wholly below the view are skipped.
            if (item.viewport.height() == 0f || item.viewport.top >= mHeight) {
                continue
            }
            // The last drawn tab with curveY in (0, 0.5] becomes the anchor that vertical drags
            // move.
            if (item.curveY > 0 && item.curveY <= 0.5f) {
                mReferTabItem = item
            }
            mRectF.set(item.viewport)
            // offsetX shifts the tab sideways during a swipe or delete animation; the stored
            // viewport itself never moves.
            mRectF.left = mRectF.left + item.offsetX
            mRectF.right = mRectF.right + item.offsetX
            drawPageShadow(canvas, mRectF)
            mRectF2.set(mRectF)
            mRect.set(item.bitmapPort)
            // The image inset shrinks with transAlpha, so a tab growing to full screen loses its
            // side margins.
            mRectF2.left += lineMargin * item.transAlpha
            mRectF2.right -= lineMargin * item.transAlpha

            // A default bitmap asks the listener once for the real one; home tabs use the shared
            // home cache key instead of their own key.
            if (item.isDefBitmap && !item.hasDefDraw && mITabAction != null) {
                item.hasDefDraw = true
                mITabAction!!.drawDefBitmap(if (item.isHome) TabSwitcherRoot.HOME_BITMAP_CACHE_KEY else item.tabKey, i)
            }
            // Every drawn item must already hold a bitmap.
            canvas.drawBitmap(item.bitmap!!, mRect, mRectF2, null)
            if (item.transAlpha == 1f) {
                mRectF2.top = mRectF2.top + drawViewport.width() / mWidth * mTabTitleBgHeight
                // Clamped so a short viewport gives an empty border instead of an inverted one.
                mRectF2.top = Math.min(mRectF2.bottom, mRectF2.top)
            }

            mTabTitleTextPaint.color = lineBgColor
            mTabTitleTextPaint.style = Paint.Style.STROKE
            mTabTitleTextPaint.strokeWidth = 1f
            canvas.drawRect(mRectF2, mTabTitleTextPaint)

            // Copied out because drawTitle overwrites mRectF and mRectF2.
            drawViewport.set(mRectF)
            drawTitle(canvas, drawViewport, item)
        }
        // While a fling or spring-back runs, each frame sets item 0 to currY / mScaleCurve (1440 /
        // 4500 = 0.32) and asks for another frame.
        if (mScroller.computeScrollOffset()) {
            setTabCurveY(0, mScroller.currY / mScaleCurve)
            postInvalidate()
        }
    }

    /**
     * The shadow drawable's bounds are the tab rectangle grown by the shadow margins, with
     * lineMargin added at the bottom, rounded to whole pixels.
     */
    private fun drawPageShadow(canvas: Canvas, rectF: RectF) {
        val marginLR = mTabPageShadowMarginLeftRight.toFloat()
        val marginTB = mTabPageShadowMarginTopBottom.toFloat()
        mRect.set(Math.round(rectF.left - marginLR), Math.round(rectF.top - marginTB), Math.round(rectF.right + marginLR), Math.round(rectF.bottom + marginTB + lineMargin))
        mTabPageShadowDrawable!!.bounds = mRect
        mTabPageShadowDrawable!!.draw(canvas)
    }

    /**
     * Lays out the title bar in a full-size space of mWidth by mTabTitleBgHeight, then scales the
     * canvas to the tab's title strip so the icon, close button and text shrink with the tab.
     */
    private fun drawTitle(canvas: Canvas, viewport: RectF, item: TabItem) {
        mRectF2.set(viewport)
        mRectF2.bottom = viewport.top + viewport.width() / mWidth * mTabTitleBgHeight
        mRectF.set(0f, 0f, mWidth.toFloat(), mTabTitleBgHeight.toFloat())
        canvas.save()
        canvas.translate(mRectF2.left, mRectF2.top)
        // Both factors equal viewport width / mWidth, since the strip height is scaled by the same
        // ratio; a 990 px tab in a 1080 px view gives about 0.917.
        val sx = mRectF2.width() / mRectF.width()
        val sy = mRectF2.height() / mRectF.height()
        canvas.scale(sx, sy)
        mRect.left = Math.round(mRectF.left)
        mRect.top = Math.round(mRectF.top)
        mRect.right = Math.round(mRectF.right)
        mRect.bottom = Math.round(mRectF.bottom)
        mTabTitleBgDrawable.bounds = mRect
        mTabTitleBgDrawable.alpha = Math.round(item.transAlpha * 255)
        mTabTitleBgDrawable.draw(canvas)
        // The default icon drawable must be a BitmapDrawable, or this cast throws.
        val bitmap = (mTabWebIconDrawable as BitmapDrawable).bitmap
        var webbitmap = item.webBitmap
        // A recycled web bitmap falls back to the default icon.
        if (webbitmap != null && webbitmap.isRecycled) {
            webbitmap = null
        }
        // 17 dp icon square placed 13 dp from the left and centred vertically in the bar.
        val bitmapWidth = DensityUtil.dip2px(context, 17f).toFloat()
        mRect.left = Math.round(mRectF.left + DensityUtil.dip2px(context, 13f))
        mRect.top = Math.round((mRectF.height() - bitmapWidth) / 2 + mRectF.top)
        mRect.right = Math.round(mRect.left + bitmapWidth)
        mRect.bottom = Math.round(mRect.top + bitmapWidth)
        val mPaint = Paint()
        mPaint.alpha = Math.round(item.transAlpha * 255)
        canvas.drawBitmap(webbitmap ?: bitmap, null, mRect, mPaint)
        //draw delete drawable
        val deleteIconSize = DensityUtil.dip2px(context, 26f)
        mRect.top = Math.round((mRectF.height() - deleteIconSize) / 2f + mRectF.top)
        mRect.right = Math.round(mRectF.right - DensityUtil.dip2px(context, 8f))
        mRect.left = mRect.right - deleteIconSize
        mRect.bottom = mRect.top + deleteIconSize
        mTabDeleteDrawable.bounds = mRect
        mTabDeleteDrawable.alpha = Math.round(item.transAlpha * 255)
        mTabDeleteDrawable.draw(canvas)
        // Alpha is restored so the shared drawable is not left faded for its next use.
        mTabDeleteDrawable.alpha = 255
        //draw title
        mTabTitleTextPaint.color = getTabIconColor(item.selectTab)
        mTabTitleTextPaint.alpha = Math.round(item.transAlpha * 255)
        mTabTitleTextPaint.style = Paint.Style.FILL
        var measureText = mTabTitleTextPaint.measureText(item.tabTitle)
        // Measured in the unscaled bar space, since the canvas scaling is applied to everything
        // drawn afterwards.
        val maxTextWidth = mRectF.width() - mTabTitleTextMarginLeft - mTabTitleTextMarginRight


        //trim title with '...' at tail
        if (measureText > maxTextWidth) {
            val count = mTabTitleTextPaint.breakText(item.tabTitle, 0, item.tabTitle.length, true, maxTextWidth, null)
            if (count > 3) {
                item.tabTitle = item.tabTitle.substring(0, count - 3) + "..."
            }
        }

        val fontMetrics = mTabTitleTextPaint.fontMetrics
        // top is negative and bottom positive; with top -16 and bottom 4, offY is 6, which puts
        // the text's vertical middle on the bar's centre.
        val fontTotalHeight = fontMetrics.top + fontMetrics.bottom
        val offY = -fontTotalHeight / 2
        canvas.drawText(item.tabTitle, mTabTitleTextMarginLeft + mRectF.left, mRectF.centerY() + offY, mTabTitleTextPaint)
        canvas.restore()
    }

    /**
     * Returns false while an animation runs or the list is empty, so the gesture is not consumed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (animRunning) {
            return false
        }
        if (mTabItems.size == 0) {
            return false
        }
        // The tracker sees every event, including the down that starts a gesture.
        initVelocityTrackerIfNotExists()
        mVelocityTracker!!.addMovement(event)
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                initOrResetVelocityTracker()
                mActivePointerId = event.getPointerId(event.actionIndex)
                mLastMotionY = event.getY(event.actionIndex)
                mLastMotionX = event.getX(event.actionIndex)
                mDownMotionX = mLastMotionX
                mDownMotionY = mLastMotionY
                // A finger landing on the stack stops a running fling.
                stopScroller()
            }

            MotionEvent.ACTION_MOVE -> {
                val curY: Float
                val curX: Float
                // If the active pointer is gone from this event, the default (first) pointer's
                // coordinates are used.
                if (event.findPointerIndex(mActivePointerId) < 0) {
                    curY = event.y
                    curX = event.x
                } else {
                    curY = event.getY(event.findPointerIndex(mActivePointerId))
                    curX = event.getX(event.findPointerIndex(mActivePointerId))
                }

                // The orientation is fixed once per gesture: vertical wins once Y passes the slop;
                // horizontal needs X past the slop, the stack within its bounds and the finger on
                // a tab.
                if (mDragOrientation == null) {
                    val distanceY = (mDownMotionY - curY).toInt()
                    val distanceX = (mDownMotionX - curX).toInt()
                    if (Math.abs(distanceY) > mTouchSlop) {
                        mDragOrientation = DragOrientation.vertical
                    } else if (Math.abs(distanceX) > mTouchSlop && checkCurveYAstrict() == 0) {
                        deleteIndex = getTouchItemIndex(curX, curY)
                        if (deleteIndex >= 0) {
                            mDragOrientation = DragOrientation.horizontal
                            // The swiped tab and the one above it get full viewports so the area
                            // revealed behind the swiped tab is drawn whole.
                            mTabItems[deleteIndex]?.run {
                                setFullViewPort(this)
                                offsetX = 0f
                            }
                            if (deleteIndex > 0) {
                                mTabItems[deleteIndex - 1]?.run { setFullViewPort(this) }
                            }
                        }
                    }
                }

                // Positive when the finger moved up since the last event.
                var diffY = (mLastMotionY - curY).toInt()
                val diffX = (mLastMotionX - curX).toInt()

                // Vertical drags move only the anchor tab chosen in onDraw; the other tabs follow
                // through setTabCurveY.
                if (mDragOrientation == DragOrientation.vertical && mReferTabItem != null) {
                    if (mTabItems.indexOf(mReferTabItem!!) == 0 && mReferTabItem!!.viewport.top > mEdgeDown && diffY < 0) {
                        diffY *= (1 - astrictValue((mReferTabItem!!.viewport.top - mEdgeDown) / mOverMarginTopDown)).toInt()
                    }
                    if (mTabItems.indexOf(mReferTabItem!!) == mTabItems.size - 1 && mReferTabItem!!.viewport.top < mEdgeUp && diffY > 0) {
                        diffY *= (1 - astrictValue((mEdgeUp - mReferTabItem!!.viewport.top) / mOverMarginTopUp)).toInt()
                    }

                    // The finger delta is scaled by interpolate(curveY*2): an anchor at curveY 0.5
                    // moves one pixel per pixel, one at 0.25 about 0.11. The new top is then
                    // mapped back to curveY.
                    val deltaY = mReferTabItem!!.viewport.top - getCurveInterpolatorY(mReferTabItem!!.curveY * 2) * diffY
                    val nextCurveY = mReverseViewportInterpolator.getInterpolation(astrictValue((deltaY - mMarginTop) / mContentHeight))
                    setTabCurveY(mTabItems.indexOf(mReferTabItem!!), nextCurveY)
                    invalidate()
                } else if (mDragOrientation == DragOrientation.horizontal) {
                    // diffX is positive when the finger moves left, so offsetX follows the finger.
                    mTabItems[deleteIndex]?.run {
                        offsetX -= diffX
                        invalidate()
                    }
                }
                mLastMotionY = curY
                mLastMotionX = curX
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Units of 1000 give pixels per second, capped at the maximum fling speed.
                mVelocityTracker!!.computeCurrentVelocity(1000, mMaxVelocity.toFloat())
                if (mDragOrientation == DragOrientation.vertical) {
                    val initialVelocity = mVelocityTracker!!.yVelocity.toInt()
                    // A positive yVelocity (finger moving down) raises curveY and gets the
                    // downward overscroll allowance.
                    fling(initialVelocity, if (initialVelocity > 0) overCurveDown else overCurveUp)
                } else if (mDragOrientation == DragOrientation.horizontal) {
                    val velocityX = mVelocityTracker!!.xVelocity.toInt()
                    // Only a fast swipe of a displaced tab deletes it; a slow release slides it
                    // back however far it moved.
                    if (mTabItems[deleteIndex] != null && Math.abs(velocityX) > mMinVelocity * 3 && mTabItems[deleteIndex]!!.offsetX != 0f) {
                        deleteFinishAnim(true)
                    } else {
                        deleteFinishAnim(false)
                    }
                } else {
                    // With no drag this is a tap: the close icon deletes the tab and plays the
                    // slide-out; anywhere else on a tab posts onTabClick so it runs after this
                    // event is handled.
                    val selectIndex = getTouchItemIndex(event.x, event.y)
                    if (selectIndex >= 0) {
                        if (isTouchDelete(selectIndex, event.x, event.y)) {
                            deleteIndex = selectIndex
                            mTabItems[deleteIndex]?.run {
                                setFullViewPort(this)
                                if (deleteIndex > 0) {
                                    setFullViewPort(mTabItems[deleteIndex - 1])
                                }
                                deleteFinishAnim(true)
                            }
                        } else {
                            post {
                                mITabAction?.onTabClick(selectIndex)
                            }
                        }
                    }
                }
                recycleVelocityTracker()
                // Cleared so the next gesture chooses its orientation again.
                mDragOrientation = null
                // This is reset before the delete animation ends; the animation keeps its item.
                deleteIndex = -1
            }

            // The new finger takes over, and its position becomes the new slop origin.
            MotionEvent.ACTION_POINTER_DOWN -> {
                mActivePointerId = event.getPointerId(event.actionIndex)
                mLastMotionY = event.getY(event.actionIndex)
                mLastMotionX = event.getX(event.actionIndex)
                mDownMotionX = mLastMotionX
                mDownMotionY = mLastMotionY
            }

            MotionEvent.ACTION_POINTER_UP -> {
                run {
                    if (event.getPointerId(event.actionIndex) == mActivePointerId) {
                        // Tracking moves to another pointer still down.
                        val newPointerIndex = if (event.actionIndex == 0) 1 else 0
                        mLastMotionY = event.getY(newPointerIndex)
                        mLastMotionX = event.getX(newPointerIndex)
                        mActivePointerId = event.getPointerId(newPointerIndex)
                    }
                }
            }
        }
        // Returns super's result; since the view is clickable it keeps the gesture and gets its
        // pressed and click handling.
        return super.onTouchEvent(event)
    }

    private fun stopScroller() {
        if (mScroller != null) {
            if (!mScroller.isFinished) {
                mScroller.abortAnimation()
            }
        }
    }


    override fun onOverScrolled(scrollX: Int, scrollY: Int, clampedX: Boolean, clampedY: Boolean) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY)
    }

    /**
     * Clears past movements on a new gesture instead of reallocating.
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
     * Returns the tracker to its pool; initVelocityTrackerIfNotExists obtains a new one on the
     * next event.
     */
    private fun recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker!!.recycle()
            mVelocityTracker = null
        }
    }

    /**
     * Flings item 0's scaled curveY between the scaled bounds; the overscroll allowance is
     * overCurve * decel(|v| / max) * mScaleCurve, so full speed with 0.25 and mScaleCurve 4500
     * allows 1125, and half speed allows 0.75 of that.
     */
    private fun fling(velocity: Int, overCurve: Float) {

        mScroller.fling(0, Math.round(mTabItems[0].curveY * mScaleCurve), 0, velocity,
                0, 0, Math.round(minCurveY * mScaleCurve), Math.round(maxCurveY * mScaleCurve),
                0, Math.round(overCurve * mDecelerateInterpolator.getInterpolation(Math.abs(velocity / mMaxVelocity.toFloat())) * mScaleCurve))
        // If the stack is already past a bound and the fling would end at or beyond it, a plain
        // 350 ms or 300 ms scroll back to the bound replaces it.
        if (mScroller.finalY >= Math.round(maxCurveY * mScaleCurve) && checkCurveYAstrict() == 1) {
            val releaseDistance = Math.round(maxCurveY * mScaleCurve) - Math.round(mTabItems[0].curveY * mScaleCurve)
            mScroller.startScroll(0, Math.round(mTabItems[0].curveY * mScaleCurve), 0, releaseDistance, 350)
        } else if (mScroller.finalY <= Math.round(minCurveY * mScaleCurve) && checkCurveYAstrict() == -1) {
            val releaseDistance = Math.round(minCurveY * mScaleCurve) - Math.round(mTabItems[0].curveY * mScaleCurve)
            mScroller.startScroll(0, Math.round(mTabItems[0].curveY * mScaleCurve), 0, releaseDistance, 300)
        }
        // The first frame starts onDraw's polling loop.
        postInvalidate()
    }

    /**
     * check current state of viewport
     */
    internal fun checkCurveYAstrict(): Int {
        // Compares rounded scaled values, so differences below 1 / mScaleCurve count as in range.
        // Returns 1 above maxCurveY, -1 below minCurveY and 0 within.
        return if (Math.round(mTabItems[0].curveY * mScaleCurve) > Math.round(maxCurveY * mScaleCurve)) {
            1
        } else if (Math.round(mTabItems[0].curveY * mScaleCurve) < Math.round(minCurveY * mScaleCurve)) {
            -1
        } else {
            0
        }
    }

    /**
     * Keeps the TabItem instead of an index, so the removal finds the right item even though
     * deleteIndex was reset at touch-up.
     */
    private inner class DeleteFinishAnimListener(private val mTabSwitcherView: TabSwitcherView, private val tabItem: TabItem) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            animRunning = true
        }

        override fun onAnimationEnd(animation: Animator) {
            // The item is removed only at the end of the slide; with no tabs left, the enter
            // animation for index 0 is started after animRunning is cleared, and it returns at
            // once for an empty list.
            // deleteIndex is already reset when the slide ends, so the tab is found by its item.
            val index = mTabItems.indexOf(tabItem)
            mTabItems.remove(tabItem)
            // Bounds are recomputed for the new tab count before the stack is re-laid.
            updateOverY()
            if (mTabItems.size == 0) {
                animRunning = false
                enterTabManagerView(0)
            } else {
                // Re-laying from item 0 with the stored intervals closes the gap left by the
                // removed tab.
                mTabSwitcherView.setTabCurveY(0, mTabItems[0].curveY)
                invalidate()
                animRunning = false
            }
            if (mITabAction != null) {
                // The index is the item's position before removal, or -1 if it was no longer in
                // the list.
                mITabAction!!.onTabDelete(index)
            }
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    /**
     * Needs a valid deleteIndex and no running animation; it also stops any fling so the scroller
     * does not re-lay the stack mid-slide.
     */
    private fun deleteFinishAnim(isDelete: Boolean) {
        if (deleteIndex < 0 || deleteIndex >= mTabItems.size || animRunning) {
            return
        }
        stopScroller()
        val tabItem = mTabItems[deleteIndex] ?: return
        if (isDelete) {
            // Slides the rest of one view width: offsetX -300 in a 1080 px view leaves 780 px,
            // taking round(780/1080*250) = 181 ms, and ends at -1080. A tap delete starts at 0 and
            // slides right over 250 ms.
            val distance = Math.max(0f, mWidth - Math.abs(tabItem.offsetX))
            val originalOffsetX = tabItem.offsetX
            val duration = Math.round(distance / mWidth * 250).toLong()
            val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
            valueAnimator.addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                if (originalOffsetX < 0) {
                    tabItem.offsetX = originalOffsetX - distance * value
                } else {
                    tabItem.offsetX = originalOffsetX + distance * value
                }
                invalidate()
            }
            valueAnimator.addListener(DeleteFinishAnimListener(this, tabItem))
            valueAnimator.duration = duration
            valueAnimator.start()
        } else {
            // Swipe-back: offsetX shrinks to 0 over 300 ms as the value runs from 1 to 0 through
            // the decelerate curve.
            val originalOffsetX = tabItem.offsetX
            val valueAnimator = ValueAnimator.ofFloat(1f, 0f)
            valueAnimator.addUpdateListener { animation ->
                val value = animation.animatedValue as Float
                tabItem.offsetX = originalOffsetX * mDecelerateInterpolator.getInterpolation(value)
                invalidate()
            }
            valueAnimator.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animation: Animator) {
                    animRunning = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Re-lays the stack because the swipe set full viewports on the swiped tab and
                    // the one above it.
                    setTabCurveY(0, mTabItems[0].curveY)
                    invalidate()
                    animRunning = false
                }
            })
            valueAnimator.duration = 300
            valueAnimator.start()
        }

    }

    /**
     * Animates every tab with a non-zero curveYOffset from its current curveY by that offset over
     * 300 ms; tabs with a zero offset stay where they are.
     */
    internal fun startAdjustTabAnim() {
        if (animRunning) {
            return
        }
        for (i in mTabItems.indices) {
            // Start positions are captured first, since the update listener writes curveY on each
            // frame.
            mTabItems[i].originalCurveY = mTabItems[i].curveY
        }
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.addUpdateListener { animation ->
            val scale = mDecelerateInterpolator.getInterpolation(animation.animatedValue as Float)
            for (i in mTabItems.indices) {
                val tabItem = mTabItems[i]
                if (tabItem.curveYOffset != 0f) {
                    tabItem.curveY = tabItem.originalCurveY + tabItem.curveYOffset * scale
                    // The last tab, or one clear of the next tab by more than mInterval, is shown
                    // whole; the others are cut where the next tab starts.
                    if (i == mTabItems.size - 1 || mTabItems[i + 1].curveY > tabItem.curveY + mInterval) {
                        setFullViewPort(tabItem)
                    } else {
                        setHalfViewPort(tabItem)
                    }
                }
            }
            invalidate()
        }
        valueAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                animRunning = true
            }

            override fun onAnimationEnd(animation: Animator) {
                if (mTabItems.size > 0) {
                    // At the end the whole stack is re-laid from item 0's curveY and the stored
                    // intervals.
                    setTabCurveY(0, mTabItems[0].curveY)
                    invalidate()
                }
                animRunning = false
            }
        })
        valueAnimator.duration = 300
        valueAnimator.start()
    }

    /**
     * Morphs one tab between full screen and its slot in the stack: enter runs 0→1 (full screen
     * into the stack), open runs 1→0. At eased value 0 the viewport is (0, 0, mWidth, mHeight).
     */
    private fun enterOrOpenTabAnim(selectIndex: Int, enter: Boolean) {
        if (animRunning || selectIndex < 0 || selectIndex >= mTabItems.size) {
            return
        }
        stopScroller()
        val valueAnimator: ValueAnimator
        if (enter) {
            // The stack is placed first so the target slot is known: the first of three or more
            // tabs goes to 0.32, otherwise the tab goes to 0.63 clamped to [minCurveY, maxCurveY].
            if (mTabItems.size > 2 && selectIndex == 0) {
                setTabCurveY(selectIndex, 0.32f)
            } else {
                setTabCurveY(selectIndex, Math.min(maxCurveY, Math.max(minCurveY, 0.63f)))
            }
            valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        } else {
            valueAnimator = ValueAnimator.ofFloat(1f, 0f)
        }
        val tabItem = mTabItems[selectIndex]
        // Copied so the start rectangle stays fixed while the item's own viewport is rewritten
        // each frame.
        val originalViewport = RectF(tabItem.viewport)
        valueAnimator.addUpdateListener { animation ->
            val scale = mDecelerateInterpolator.getInterpolation(animation.animatedValue as Float)
            val item = mTabItems[selectIndex]

            item.transAlpha = scale
            item.viewport.left = originalViewport.left * scale
            item.viewport.top = originalViewport.top * scale
            // The right edge mirrors the left, keeping the tab centred as it grows.
            item.viewport.right = mWidth - item.viewport.left
            item.viewport.bottom = originalViewport.bottom + (1 - scale) * (mHeight - originalViewport.bottom)
            // The bitmap crop follows the viewport's aspect ratio; when that runs past bitmapRange
            // the crop is capped and the viewport bottom is shortened to match.
            item.bitmapPort.bottom = item.bitmapPort.top + Math.round(item.bitmapPort.right * item.viewport.height() / item.viewport.width())
            if (item.bitmapPort.bottom > item.bitmapRange.bottom) {
                item.bitmapPort.bottom = item.bitmapRange.bottom
                item.viewport.bottom = item.viewport.top + item.bitmapPort.height() / item.bitmapPort.width().toFloat() * item.viewport.width()
            }

            // The animated top and bottom are converted back to curveY and interval so the
            // neighbours can be placed around the moving tab.
            val startY = mReverseViewportInterpolator.getInterpolation(astrictValue((item.viewport.top - mMarginTop) / mContentHeight))
            val endY = mReverseViewportInterpolator.getInterpolation(astrictValue((item.viewport.bottom - mMarginTop) / mContentHeight))
            item.curveY = startY
            item.interval = endY - startY
            // When opening, the first frame (value 1) resets the previous tab's interval to its
            // real gap to this one.
            if (scale == 1f && selectIndex - 1 >= 0 && !enter) {
                mTabItems[selectIndex - 1].interval = item.curveY - mTabItems[selectIndex - 1].curveY
            }
            // Same outward walk as setTabCurveY, but it uses the interval just derived from the
            // morphing tab.
            for (i in selectIndex + 1 until mTabItems.size) {
                mTabItems[i].curveY = mTabItems[i - 1].curveY + mTabItems[i - 1].interval
                updateTabViewPort(mTabItems[i])
            }
            for (i in selectIndex - 1 downTo 0) {
                mTabItems[i].curveY = mTabItems[i + 1].curveY - mTabItems[i].interval
                updateTabViewPort(mTabItems[i])
            }
            invalidate()
            if (mITabAction != null) {
                mITabAction!!.transUpdate(scale)
            }
        }
        valueAnimator.addListener(EnterOrOpenTabListener(this, enter))
        valueAnimator.duration = 350
        valueAnimator.start()
    }

    private inner class EnterOrOpenTabListener(private val mTabSwitcherView: TabSwitcherView, private val enter: Boolean) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {
            if (mITabAction != null) {
                mITabAction!!.transAnimStart(enter)
            }
        }

        /**
         * After opening, the stack is re-laid from item 0; this needs the list to be non-empty.
         */
        override fun onAnimationEnd(animation: Animator) {
            if (!enter) {
                mTabSwitcherView.setTabCurveY(0, mTabItems[0].curveY)
                invalidate()
            }
            if (mITabAction != null) {
                mITabAction!!.transAnimEnd(enter)
            }
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    /**
     * Returns the bitmap of the first tab whose key matches and copies that tab's bitmapRange into
     * rect; returns null for a null rect, an empty key or no match.
     */
    fun getItemBitmap(tabKey: String, rect: Rect?): Bitmap? {
        if (rect == null || TextUtils.isEmpty(tabKey)) {
            return null
        }
        for (i in mTabItems.indices) {
            val tabItem = mTabItems[i]
            if (tabKey == tabItem.tabKey) {
                rect.set(tabItem.bitmapRange)
                return tabItem.bitmap
            }
        }
        return null
    }

    /**
     * Ignored (the item is not added) while an animation runs. The new tab goes to curveY 1 at the
     * bottom, the previous last tab's interval becomes the gap to it, and the open animation then
     * grows it to full screen.
     */
    private fun addNewTab(item: TabItem) {
        if (animRunning) {
            return
        }
        item.interval = mInterval
        item.transAlpha = 1f
        item.curveY = 1f
        val tabItem: TabItem? = if (mTabItems.size > 0) mTabItems[mTabItems.size - 1] else null
        mTabItems.add(item)
        tabItem?.run { this.interval = item.curveY - this.curveY }
        updateOverY()
        setTabCurveY(mTabItems.indexOf(item), item.curveY)
        enterOrOpenTabAnim(mTabItems.indexOf(item), false)
    }

    /**
     * With a 1080x1600 view and a 150 px bottom bar: mMarginTop 100, mContentHeight 1500,
     * hMarginMin 45, hMarginIncrease 144-45 = 99, mBitmapWHScale 1080/1450 ≈ 0.745.
     */
    public override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(width, height, oldWidth, oldHeight)
        mWidth = width
        mHeight = height
        mMarginTop = (mHeight / 16f).roundToInt()
        mContentHeight = mHeight - mMarginTop
        hMarginMin = (mWidth / 24f).roundToInt()
        hMarginIncrease = (mWidth / 7.5f).roundToInt() - hMarginMin
        mBitmapWHScale = mWidth / (mHeight - mBottomHeight).toFloat()
        updateOverY()
        // The stack is re-laid for the new size unless an animation is driving positions.
        if (mTabItems.size > 0 && !animRunning) {
            setTabCurveY(0, mTabItems[0].curveY)
        }
    }
    /**
     * Set the tab of the index Y value,and recalculate the viewport of each tab.
     *
     * @param index
     * the tab index
     * @param value
     * the curve y (0<=value<=1)
     */
    private fun setTabCurveY(index: Int, value: Float) {
        // Out-of-range indexes are ignored.
        if (index >= mTabItems.size || index < 0) {
            return
        }
        val tabItem = mTabItems[index]
        tabItem.curveY = value
        updateTabViewPort(tabItem)
        // Tabs below follow from the previous tab's interval and tabs above from their own, so
        // index 0 at 0.1 with intervals of 0.26 puts the next two at 0.36 and 0.62.
        for (i in index + 1 until mTabItems.size) {
            mTabItems[i].curveY = mTabItems[i - 1].curveY + mTabItems[i - 1].interval
            updateTabViewPort(mTabItems[i])
        }

        for (i in index - 1 downTo 0) {
            mTabItems[i].curveY = mTabItems[i + 1].curveY - mTabItems[i].interval
            updateTabViewPort(mTabItems[i])
        }

    }

    /**
     * Set ViewPort of the TabItem
     *
     * @param item
     * TabItem
     */
    private fun updateTabViewPort(item: TabItem) {
        // Only the last tab gets a full viewport; every other tab ends where its successor begins.
        if (mTabItems.indexOf(item) == mTabItems.size.minus(1)) {
            setFullViewPort(item)
        } else {
            setHalfViewPort(item)
        }
    }

    /**
     * The crop bottom is bitmap width / mBitmapWHScale plus bitmapRange.top, capped at bitmap
     * height minus that top: a 1080 px wide bitmap with scale 0.745 and top 0 gives 1450. The
     * viewport height then keeps the crop's aspect ratio, so a 990 px wide viewport is about 1329
     * tall.
     */
    private fun setFullViewPort(item: TabItem) {
        val tabHeightTop = item.bitmapRange.top
        val tabWidth = item.bitmap!!.width
        val left = hMarginMin.toFloat()
        val top = mMarginTop + mContentHeight * getCurveInterpolatorY(item.curveY)
        val right = mWidth - left

        val expectHeight = Math.round(item.bitmap!!.width / mBitmapWHScale + tabHeightTop)
        val height = Math.min(item.bitmap!!.height - tabHeightTop, expectHeight)
        item.bitmapPort.set(0, tabHeightTop, tabWidth, height)
        val bottom = top + item.bitmapPort.height() / item.bitmapPort.width().toFloat() * (right - left)
        item.viewport.set(left, top, right, bottom)
    }


    /**
     * The viewport runs from this tab's curve position down to the position of curveY + interval
     * (never above its top), and the bitmap crop takes the viewport's aspect ratio.
     */
    private fun setHalfViewPort(item: TabItem) {
        val left = hMarginMin.toFloat()
        val top = mMarginTop + mContentHeight * getCurveInterpolatorY(item.curveY)
        val right = mWidth - left
        val bottom = Math.max(mMarginTop + Math.round(mContentHeight * getCurveInterpolatorY(item.curveY + item.interval)).toFloat(), top)
        item.viewport.set(left, top, right, bottom)
        val tabHeightTop = item.bitmapRange.top
        val tabWidth = item.bitmap!!.width
        // Crop height = bitmap width * viewport height / viewport width, counted down from
        // bitmapRange.top.
        val tabHeightBottom = tabHeightTop + Math.round((tabWidth + 0) * item.viewport.height() / item.viewport.width())
        item.bitmapPort.set(0, tabHeightTop, tabWidth, tabHeightBottom)

        val maxHeight = item.bitmap!!.height - tabHeightTop
        val calcHeight = Math.round(item.bitmap!!.width / mBitmapWHScale + tabHeightTop)
        val limtHeight = Math.min(maxHeight, calcHeight)

        //protect only can show top part bitmap
        if (item.bitmapPort.bottom > limtHeight) {
            // The viewport bottom is pulled up to keep the aspect ratio of the capped crop.
            item.bitmapPort.bottom = limtHeight
            item.viewport.bottom = item.viewport.top + item.bitmapPort.height() / item.bitmapPort.width().toFloat() * item.viewport.width()
        }
    }

    /**
     * Clamps to [0,1] and then applies t^3.2, so 0.5 maps to about 0.109 of mContentHeight.
     */
    private fun getCurveInterpolatorY(value: Float): Float {
        return mViewportInterpolator.getInterpolation(astrictValue(value))
    }

    private fun astrictValue(value: Float): Float {
        return Math.min(1f, Math.max(0f, value))
    }

    /**
     * Returns the lowest index whose viewport contains the point, or -1; swipe offsets are not
     * taken into account.
     */
    private fun getTouchItemIndex(x: Float, y: Float): Int {
        for (i in mTabItems.indices) {
            if (mTabItems[i].viewport.contains(x, y)) {
                return i
            }
        }
        return -1
    }

    /**
     * The hit area is a square at the viewport's top-right corner whose side is the scaled title
     * bar height, cut off at the viewport bottom.
     */
    private fun isTouchDelete(index: Int, x: Float, y: Float): Boolean {
        if (index < 0 || index >= mTabItems.size) {
            return false
        }

        val deleteIconSize = mTabItems[index].viewport.width() / mWidth * mTabTitleBgHeight
        mRectF.set(mTabItems[index].viewport)
        mRectF.left = mRectF.right - deleteIconSize
        mRectF.bottom = mRectF.top + deleteIconSize
        mRectF.bottom = Math.min(mRectF.bottom, mTabItems[index].viewport.bottom)

        return mRectF.contains(x, y)
    }

    /**
     * Empties the list unless an animation is running; nothing is redrawn here.
     */
    fun cleanCache() {
        if (animRunning) {
            return
        }
        mTabItems.clear()
    }

    /**
     * An empty input leaves the current list untouched. Each item gets the default interval and
     * full transAlpha, but viewports are only computed once the stack is laid out (onSizeChanged
     * or enterTabManagerView).
     */
    fun addAllTabItem(tabItems: List<TabItem>) {
        if (tabItems.size == 0) {
            return
        }
        mTabItems.clear()
        mTabItems.addAll(tabItems)
        for (i in mTabItems.indices) {
            mTabItems[i].interval = mInterval
            mTabItems[i].transAlpha = 1f
        }
        updateOverY()
    }

    /**
     * Animates the tab at index from full screen into the stack.
     */
    fun enterTabManagerView(index: Int) {
        enterOrOpenTabAnim(index, true)
    }

    /**
     * The interval set here is set again to mInterval by addNewTab.
     */
    fun addNewTabItem(tabItem: TabItem) {
        tabItem.interval = mInterval
        addNewTab(tabItem)
    }

    fun getTabItem(index: Int): TabItem? {
        return if (index < 0 || index >= mTabItems.size) {
            null
        } else mTabItems[index]
    }

    /**
     * Recomputes the viewport of a tab already in the list; other tabs are ignored.
     */
    fun updateTabItem(tabItem: TabItem) {
        if (!mTabItems.contains(tabItem)) {
            return
        }
        updateTabViewPort(tabItem)
    }

    /**
     * Every home tab gets the same bitmap and range; does nothing for a null or recycled bitmap or
     * a null rect.
     */
    fun updateHomeBitmap(bitmap: Bitmap?, rect: Rect?) {
        if (bitmap == null || bitmap.isRecycled || rect == null) {
            return
        }
        for (i in mTabItems.indices) {
            val item = mTabItems[i]
            if (item.isHome) {
                if (!item.isDefBitmap && item.bitmap !== bitmap) {
                    // A non-default home bitmap is recycled before being replaced by a different
                    // bitmap.
                    item.bitmap!!.recycle()
                }
                item.bitmap = bitmap
                item.setBitmapRange(rect)
                updateTabViewPort(item)
            }
        }
        postInvalidate()
    }


    /**
     * 更新当前Tab的Bitmap
     *
     * @param tabKey TabKey
     * @param bitmap 位图
     * @param rect   当前Tab可以绘制的范围
     */
    fun updateItemBitmap(tabKey: String, bitmap: Bitmap?, webBitmap: Bitmap?, rect: Rect?): Boolean {
        // Returns false for a null or recycled bitmap, a null rect, an empty key or no matching
        // tab. Only the first match is updated; a replaced bitmap is recycled only when the tab is
        // neither home nor default.
        if (bitmap == null || bitmap.isRecycled || rect == null || TextUtils.isEmpty(tabKey)) {
            return false
        }
        for (i in mTabItems.indices) {
            val item = mTabItems[i]
            if (tabKey == item.tabKey) {
                if (!item.isHome && !item.isDefBitmap && item.bitmap !== bitmap) {
                    if (!item.bitmap!!.isRecycled) {
                        item.bitmap!!.recycle()
                    }
                }
                item.bitmap = bitmap
                item.webBitmap = webBitmap
                item.setBitmapRange(rect)
                updateTabViewPort(item)
                postInvalidate()
                return true
            }
        }
        return false
    }

    /**
     * Animates the tab at index from its place in the stack to full screen.
     */
    fun openOneTab(index: Int) {
        enterOrOpenTabAnim(index, false)
    }

    fun deleteAllTab() {
        if (animRunning) {
            return
        }
        if (mTabItems.size == 0) {
            return
        }
        // A running fling is stopped so it does not move the tabs during the slide-out.
        stopScroller()
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.addUpdateListener { animation ->
            val scale = animation.animatedValue as Float
            for (i in mTabItems.indices) {
                // All tabs slide right together by one view width; the list is cleared only when
                // the animation ends, and animRunning is cleared then.
                mTabItems[i].offsetX = scale * mWidth
            }
            invalidate()
        }
        valueAnimator.addListener(DeleteAllTabListener(this))
        valueAnimator.duration = 250
        valueAnimator.start()
    }

    private inner class DeleteAllTabListener(private val mTabSwitcherView: TabSwitcherView) : Animator.AnimatorListener {

        override fun onAnimationStart(animation: Animator) {
            animRunning = true
        }

        /**
         * The list is cleared first, so the listener sees an empty view.
         */
        override fun onAnimationEnd(animation: Animator) {
            mTabItems.clear()
            animRunning = false
            if (mITabAction != null) {
                mITabAction!!.onTabDeleteAll()
            }
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }
    }

    private fun getTabIconColor(selected: Boolean): Int {
        return if (selected) Color.parseColor("#222222") else Color.parseColor("#222222")
    }

    private enum class DragOrientation {
        horizontal, vertical
    }

    /**
     * Holds one tab's position, images and drawing state; the view mutates it in place, and its
     * rectangles are created once and only ever reset.
     */
    class TabItem {

        /**
         * Key used to find the tab in getItemBitmap and updateItemBitmap.
         */
        var tabKey: String = ""

        /**
         * Home tabs use the shared home cache key when a default bitmap is requested, and
         * updateHomeBitmap updates them.
         */
        var isHome: Boolean = true

        /**
         * Screen rectangle of the tab without its horizontal offsetX.
         */
        val viewport: RectF

        /**
         * The port of the bitmap.It could smaller than bitmapRange.
         */
        val bitmapPort: Rect

        /**
         * The usable range of the bitmap.
         */
        val bitmapRange: Rect

        /**
         * Must be set before the tab is laid out or drawn, since both read it without a null
         * check.
         */
        var bitmap: Bitmap? = null

        /**
         * Drawn as the title-bar icon when present and not recycled; otherwise the default icon is
         * used.
         */
        var webBitmap: Bitmap? = null

        var tabTitle: String = ""

        /**
         * The curve y point of the viewport.(0-1)
         */
        var curveY = 0f

        /**
         * The offset y point of the curveY
         */
        var curveYOffset = 0f

        /**
         * The origal curve Y point of the viewport
         */
        var originalCurveY = 0f

        /**
         * The curve Y interval to the next tab.
         */
        var interval = 0f

        /**
         * Transition alpha of the tab, 1:normal 0:alpha
         */
        var transAlpha = 0f

        /**
         * The offset x of the tab index view.
         */
        var offsetX = 0f

        /**
         * Passed to getTabIconColor to pick the title colour.
         */
        var selectTab = false

        /**
         * Set only through setDefBitmap; update methods never recycle a default bitmap.
         */
        var isDefBitmap = false
            private set

        /**
         * Set once onDraw has asked for a real bitmap, so the request is not repeated every frame.
         */
        var hasDefDraw = false

        init {
            viewport = RectF()
            bitmapPort = Rect()
            bitmapRange = Rect()
        }


        /**
         * Marks the bitmap as default and clears hasDefDraw, so the next draw asks the listener
         * for a replacement.
         */
        fun setDefBitmap(bitmap: Bitmap) {
            this.bitmap = bitmap
            isDefBitmap = true
            hasDefDraw = false
        }

        /**
         * Copies the values into the tab's own rectangle, so the caller may reuse its Rect.
         */
        fun setBitmapRange(bitmapRange: Rect) {
            this.bitmapRange.set(bitmapRange)
        }
    }

}
