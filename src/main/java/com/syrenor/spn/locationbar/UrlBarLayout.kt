/*
 * Draws an input bar as a horizontal LinearLayout that paints its own background and optional
 * three-piece shadow beneath the inflated child views, and restyles those children for five
 * display types. setType applies one type's colours, visibility, input state and content offset at
 * once. curShowType records the type and calls setType only when the value changes and no
 * animation is running. startAnimFrom and startAnimTo crossfade this bar to or from another
 * UrlBarLayout's look, driving one ValueAnimator whose progress is shared with
 * updateUrlBgDrawableBound through mAnimPercent, mFromType and mToType. Each run ends by resetting
 * that shared state and reapplying setType on both bars.
 */
package com.syrenor.spn.locationbar

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Build
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout

import browser.privatebrowser.webbrowser.videodownloader.R

import com.syrenor.base.util.DensityUtil
import com.syrenor.base.util.InputMethodManagerUtil
import com.syrenor.spn.ui.MultiDrawable
import com.common.unit.util.ScreenUtils
import com.common.unit.util.ShapeDrawableUtil

/**
 * The init block inflates R.layout.url_bar_layout into this view, so every id looked up there must
 * exist in that layout, or findViewById returns null into a non-null lateinit and init fails.
 */
class UrlBarLayout(context: Context, set: AttributeSet?) :
    LinearLayout(context, set) {
    /**
     * Five singleton display modes. Because each is an object, the == and === comparisons used
     * below are equivalent, and the when expressions over Type are exhaustive without an else
     * branch.
     */
    sealed class Type {
        object Home : Type()
        object AppHome : Type()
        object HomeSub : Type()
        object Search : Type()
        object Web : Type()
    }

    /**
     * Starts as AppHome. init applies it by calling setType directly, because assigning the same
     * value here would be skipped by the change check. Assignments are silently dropped while
     * getInAnim is true, and equal values do nothing; otherwise the type is stored and then
     * applied.
     */
    var curShowType: Type = Type.AppHome
        set(type) {
            if (getInAnim()) {
                return
            }
            if (type != curShowType) {
                field = type
                setType(type)
            }
        }

    /**
     * Painted under the children in dispatchDraw. The setter re-runs the bounds calculation and
     * invalidates, so any new drawable (from setType or the animation composites) is sized right
     * away. The initializer bypasses the setter, and init's setType call replaces the value with
     * getUrlBg.
     */
    private var mUrlBgDrawable: Drawable = getResources().getDrawable(R.drawable.url_bar_bg_shape)
        private set(value) {
            field = value
            updateUrlBgDrawableBound()
            invalidate()
        }
    /**
     * Pixel offsets converted from 4, 3, 4 and 5 dp, with left and top negative.
     * updateUrlBgDrawableBound adds top to raise the shadow's upper edge above the background and
     * adds bottom to lower its lower edge.
     */
    private val mUrlBgShadowEdgeDis: Rect = Rect(
        -DensityUtil.dip2px(context, 4f),-
        DensityUtil.dip2px(context, 3f), DensityUtil.dip2px(
            context, 4f
        ), DensityUtil.dip2px(context, 5f)
    ) //阴影边缘偏移距离
    /**
     * mFromType is non-null only while a startAnimFrom run is in progress, and mToType only during
     * startAnimTo. The no-argument updateUrlBgDrawableBound uses them together with mAnimPercent,
     * so a relayout mid-animation keeps the interpolated bounds instead of snapping to
     * curShowType.
     */
    private var mFromType: Type? = null
    private var mToType: Type? = null
    private var mAnimPercent = 0f

    /**
     * True from the moment an animator is assigned to mAnim until its onAnimationEnd clears it. It
     * gates curShowType changes and both animation entry points.
     */
    fun getInAnim(): Boolean {
        return mAnim != null
    }

    //动画的控制器
    private var mAnim: ValueAnimator? = null
    private val animDuration = 300L
    /**
     * Installed on inUrlEt only in Search mode. On a finger-up while the field lacks focus, it
     * takes focus (including touch-mode focus) and asks for the soft keyboard. Returning false
     * lets the EditText still handle the event itself, for example placing the cursor.
     */
    private val onEtTouchListener: OnTouchListener = object : OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {

            //抬起时让搜索栏获得焦点并弹出软键盘
            if (event.actionMasked == MotionEvent.ACTION_UP && !v.hasFocus()) {
                v.requestFocus()
                v.requestFocusFromTouch()
                context.let {
                    InputMethodManagerUtil.showSoftInput(it, v)
                }
            }
            return false
        }
    }

    /**
     * updateUrlBgDrawableBound does nothing while width is 0, so this is where the background and
     * shadows are first sized, and they are resized on every later size change.
     */
    protected override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateUrlBgDrawableBound()
    }

    //阴影和搜索栏背景画在子view之前
    override fun dispatchDraw(canvas: Canvas) {
        drawShadowDrawable(canvas) //画阴影
        // During animations this is a MultiDrawable; it draws with whatever bounds the last
        // updateUrlBgDrawableBound call set.
        mUrlBgDrawable.draw(canvas) //搜索栏背景
        super.dispatchDraw(canvas)
    }

    /**
     * Skipped entirely when the stored alpha is 0. All three pieces share the alpha from
     * setUrlBgShadowAlpha, applied only for this draw and reset to 255 afterwards, so the drawable
     * objects stay at full alpha between frames and the fade lives only in
     * mUrlBgShadowDrawableAlpha.
     */
    private fun drawShadowDrawable(canvas: Canvas) {
        if (mUrlBgShadowDrawableAlpha > 0) {
            mUrlBgShadowDrawable.setAlpha(mUrlBgShadowDrawableAlpha)
            mUrlBgShadowDrawableLeft.setAlpha(mUrlBgShadowDrawableAlpha)
            mUrlBgShadowDrawableRight.setAlpha(mUrlBgShadowDrawableAlpha)
            mUrlBgShadowDrawable.draw(canvas)
            mUrlBgShadowDrawableLeft.draw(canvas)
            mUrlBgShadowDrawableRight.draw(canvas)

            mUrlBgShadowDrawable.setAlpha(255)
            mUrlBgShadowDrawableLeft.setAlpha(255)
            mUrlBgShadowDrawableRight.setAlpha(255)
        }
    }

    /**
     * Used on size changes and background swaps. Outside animations both types resolve to
     * curShowType, so the interpolation collapses to that type's bounds whatever mAnimPercent
     * holds.
     */
    private fun updateUrlBgDrawableBound() {
        updateUrlBgDrawableBound(mFromType ?: curShowType, mToType ?: curShowType, mAnimPercent)
    }

    /**
     * Lays out all four drawables for a point between two types: animProcess 0 gives fromType's
     * layout and 1 gives toType's. Margins are insets from each edge, so the background rect is
     * (left, top, width - right, height - bottom). For example, a left inset going from 0 to 20 at
     * 0.5 rounds to 10. The shadow's centre piece and two end caps are then derived from that
     * rect, and the shadow alpha is interpolated the same way.
     */
    fun updateUrlBgDrawableBound(fromType: Type, toType: Type, animProcess: Float) {
        // Before the first layout nothing is set here; onSizeChanged calls back once a size
        // exists.
        if (width == 0) return

        val fromMarginRect: Rect = getUrlBgMarginRect(fromType)
        val toMarginRect: Rect = getUrlBgMarginRect(toType)

        val left = Math.round(
            fromMarginRect.left + (toMarginRect.left - fromMarginRect.left) * animProcess
        )
        val top = Math.round(
            fromMarginRect.top + (toMarginRect.top - fromMarginRect.top) * animProcess
        )
        val right = Math.round(
            fromMarginRect.right + (toMarginRect.right - fromMarginRect.right) * animProcess
        )
        val bottom = Math.round(
            fromMarginRect.bottom + ((toMarginRect.bottom - fromMarginRect.bottom) * animProcess)
        )
        mUrlBgDrawable.setBounds(left, top, width - right, height - bottom)

        // Centre shadow piece: inset horizontally by half of mUrlBgHeight on each side (20 dp for
        // 40 dp), leaving room for the end caps. Vertically it is stretched by the edge offsets, 3
        // dp above and 5 dp below the background.
        run {
            //计算得到的当前背景可能是从搜索变到主页,也可以是主页到搜索
            val bound = mUrlBgDrawable.bounds
            mUrlBgShadowDrawable.setBounds(
                bound.left + Math.round(mUrlBgHeight / 2f),
                bound.top + mUrlBgShadowEdgeDis.top,
                bound.right - Math.round(mUrlBgHeight / 2f),
                bound.bottom + mUrlBgShadowEdgeDis.bottom
            )
        }
        // Left end cap. hPer exaggerates the vertical stretch: for a 48 px tall centre piece and a
        // 40 px cap, 48/40 = 1.2, so hPer = 0.2 × 1.4 + 1 = 1.28. The cap is intrinsicWidth × 1.28
        // wide. Its extra height, round(40 × 1.28) − 48 = 3, is halved to round(1.5) = 2 and added
        // above and below. The cap ends flush at the centre piece's left edge.
        run {
            val bound = mUrlBgShadowDrawable.bounds
            //缩放比例与1的差值放大1.4倍
            val hPer = (bound.height() * 1.0f / mUrlBgShadowDrawableLeft.intrinsicHeight - 1f) * 1.4f + 1f
            val wPer = hPer
            var datW = Math.round(mUrlBgShadowDrawableLeft.intrinsicWidth * wPer)
            var datH =
                Math.round(mUrlBgShadowDrawableLeft.intrinsicHeight * hPer) - bound.height()
            val left = bound.left - datW
            val right = bound.left

            datH = Math.round(datH / 2f)
            val top = bound.top - datH
            val bottom = bound.bottom + datH
            mUrlBgShadowDrawableLeft.setBounds(left, top, right, bottom)
        }
        // Right end cap, mirrored: the same scale rule from its own intrinsic size, starting at
        // the centre piece's right edge.
        run {
            val bound = mUrlBgShadowDrawable.bounds
            val hPer = (bound.height() * 1.0f / mUrlBgShadowDrawableRight.intrinsicHeight - 1f) * 1.4f + 1f
            val wPer = hPer
            var datW = Math.round(mUrlBgShadowDrawableRight.intrinsicWidth * wPer)
            var datH =
                Math.round(mUrlBgShadowDrawableRight.intrinsicHeight * hPer) - bound.height()
            val left = bound.right
            val right = bound.right + datW
            datH = Math.round(datH / 2f)
            val top = bound.top - datH
            val bottom = bound.bottom + datH
            mUrlBgShadowDrawableRight.setBounds(left, top, right, bottom)
        }
        // The shadow alpha is a 0..1 fraction interpolated between the two types, then stored as
        // 0..255 for the next draw. getUrlBgShadowAlpha gives 0 for every type, so any call that
        // gets past the width check leaves the shadow undrawn.
        val fromAlpha: Float = getUrlBgShadowAlpha(fromType)
        val toAlpha = getUrlBgShadowAlpha(toType)
        setUrlBgShadowAlpha(fromAlpha + (toAlpha - fromAlpha) * animProcess)
    }

    /**
     * Whole-view background: Home uses the transparent colour resource and every other type uses
     * g6_d. getDrawable on a colour resource yields a colour drawable.
     */
    private fun getBg(showModel: Type): Drawable? {
        val color: Int
        color = if (showModel == Type.Home) {
            com.syrenor.videoplayer.R.color.transparent
        } else {
            R.color.g6_d
        }
        return context.getDrawable(color)
    }

    /**
     * Builds a new drawable on each call. h is 48 dp for Home and 40 dp for every other type, and
     * the HomeSub branch gives the same value as the rest. The helper receives half of h converted
     * back to dp (24 or 20) and a fixed colour string.
     */
    private fun getUrlBg(showModel: Type): Drawable {
        val h: Int
        h = if (showModel == Type.Home) {
            ScreenUtils.dipConvertPx(getContext(), 48f)
        } else if (showModel == Type.HomeSub) {
            ScreenUtils.dipConvertPx(getContext(), 40f)
        } else {
            ScreenUtils.dipConvertPx(getContext(), 40f)
        }
        return ShapeDrawableUtil.getShapeDrawable(
            getContext(),
            ScreenUtils.pxConvertDip(getContext(), h / 2f) * 1.0f,
            "#ffffff"
        ) as Drawable
    }

    /**
     * Returns insets, not coordinates: each field is a distance from the matching edge of this
     * view. Every branch yields all zeros, so the background fills the whole view for every type,
     * and interpolating between any two types leaves its bounds unchanged.
     */
    private fun getUrlBgMarginRect(showModel: Type): Rect {
        val imageRightTop = Math.round((height - mUrlBgHeight) / 2f)
        var left = 0
        var right = 0
        var top = 0
        var bottom = 0
        when (showModel) {
            Type.Home -> {


                left = 0
                right = 0
                top = 0
                bottom = 0
            }
            Type.AppHome -> {
                left = 0
                right = 0
                top = 0
                bottom = 0
            }
            Type.HomeSub -> {
                left = 0
                right = 0
                top = 0
                bottom = 0
            }
            Type.Search -> {
                left = 0
                right = 0
                top = 0
                bottom = 0
            }
            Type.Web -> {
                left = 0
                right = 0
                top = 0
                bottom = 0
            }
        }
        return Rect(left, top, right, bottom)
    }

    /**
     * Horizontal shift that lines inLayout's start edge up with the background's left inset: the
     * inset minus the layout's marginStart. With a 0 inset and a 12 px start margin, the result is
     * -12. The cast and !! throw if inLayout has no layout params or they are not
     * MarginLayoutParams.
     */
    private fun getContentLayoutTransX(showModel: Type): Float {
        val leftStart =
            (inLayout.getLayoutParams() as MarginLayoutParams?)!!.marginStart
        return getUrlBgMarginRect(showModel).left - leftStart * 1f
    }

    /**
     * Shadow opacity fraction for a type; both paths return 0.
     */
    private fun getUrlBgShadowAlpha(showModel: Type): Float {
        if (showModel == Type.Home) {
            return 0f
        }
        return 0f
    }

    /**
     * Shadow alpha in 0..255, read by drawShadowDrawable. It starts at 255 and is overwritten on
     * every bounds update that passes the width check. The Home animation paths also zero it on
     * the other bar. The setter truncates, so 0.5 becomes 127.
     */
    private var mUrlBgShadowDrawableAlpha = 255
    private fun setUrlBgShadowAlpha(alpha: Float) {
        mUrlBgShadowDrawableAlpha = (255 * alpha).toInt()
    }

    //阴影背景
    private val mUrlBgShadowDrawable: Drawable

    //阴影背景
    private val mUrlBgShadowDrawableLeft: Drawable

    //阴影背景
    private val mUrlBgShadowDrawableRight: Drawable
    /**
     * Fixed 40 dp in px, used to inset the centre shadow piece by half its value per side. It
     * stays 40 dp even for Home, where getUrlBg uses 48 dp.
     */
    private val mUrlBgHeight = DensityUtil.dip2px(
        context,
        40f
    )

    /**
     * Text colour per type as a packed ARGB int. These hex literals exceed Int's range, so Kotlin
     * types them as Long, and toInt keeps the low 32 bits, which is the colour int the views take.
     */
    fun getUrlEtColor(type: Type): Int {
        val color = when (type) {
            is Type.AppHome, is Type.Home, is Type.HomeSub -> 0xff999999
            is Type.Search -> 0xff000000
            is Type.Web -> 0xff000000
        }
        return color.toInt()
    }

    /**
     * Same scheme for the hint colour. These two functions supply the endpoints that the
     * animations blend with ArgbEvaluator.
     */
    fun getUrlEtHintColor(type: Type): Int {
        val color = when (type) {
            is Type.AppHome, is Type.Home, is Type.HomeSub -> 0xff999999
            is Type.Search -> 0xff666666
            is Type.Web -> 0xff000000
        }
        return color.toInt()
    }

    /**
     * Child views looked up once in init from the inflated layout. Other classes can read them,
     * but only this class assigns them.
     */
    lateinit var inLeftIconLayout: RelativeLayout
        private set
    lateinit var inRightIcon: ImageView
        private set
    lateinit var inLeftIconIv: ImageView
        private set
    lateinit var inUrlEt: EditText
        private set
    lateinit var inLayout: LinearLayout
        private set
    lateinit var outRightIconPb: ProgressBar
        private set
    lateinit var outRightIconLayout: RelativeLayout
        private set
    lateinit var outLeftLayout: RelativeLayout
        private set
    lateinit var outLeftMenuIv: ImageView
        private set

    /**
     * Order matters here. The layout is inflated first so the lookups succeed, and the shadow vals
     * are assigned before any method reads them. setType runs last because it touches every
     * looked-up view. width is still 0 at this point, so the bounds work that setType triggers
     * returns early and waits for onSizeChanged.
     */
    init {
        orientation = HORIZONTAL
        LayoutInflater.from(context)
            .inflate(R.layout.url_bar_layout, this, true)
        // Replaces this view's layout params with full width and a fixed 56 dp height.
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context,56f))
        inLayout = findViewById(com.download.ytb.start.R.id.url_bar_inside_layout)
        // defaultFocusHighlightEnabled exists only from API 26, hence the version check. Setting
        // it false stops the inner layout from drawing the default focus highlight.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            inLayout.defaultFocusHighlightEnabled = false
        }

        inLeftIconLayout = findViewById(com.download.ytb.start.R.id.url_bar_left_icon_layout)
        inLeftIconIv = findViewById(com.download.ytb.start.R.id.url_bar_left_icon)
        inUrlEt = findViewById(com.download.ytb.start.R.id.url_bar_edit_text)

        inRightIcon = findViewById(com.download.ytb.start.R.id.url_bar_inside_right_icon)

        outRightIconLayout = findViewById(com.download.ytb.start.R.id.url_bar_outside_icon_layout)
        outRightIconPb = findViewById(com.download.ytb.start.R.id.url_bar_outside_right_icon_sub)
        outLeftLayout = findViewById(com.download.ytb.start.R.id.url_bar_outside_left_icon_layout)
        outLeftMenuIv = findViewById(com.download.ytb.start.R.id.iv_menu)

        mUrlBgShadowDrawable =  getResources().getDrawable(R.drawable.searchbar)
        mUrlBgShadowDrawableLeft = getResources().getDrawable(R.drawable.searchbar_left)
        mUrlBgShadowDrawableRight =  getResources().getDrawable(R.drawable.searchbar_right)
        setType(curShowType)

    }

    /**
     * Applies a type's look without touching curShowType, so direct callers must keep the two in
     * step. Assigning background and mUrlBgDrawable replaces any animation composites, and the
     * mUrlBgDrawable setter recomputes bounds using mFromType or mToType if either is still set.
     * Every branch clears the text, restores the default hint and hides outRightIconLayout, so
     * calling this discards typed input.
     */
    fun setType(type: Type) {
        background = getBg(type)
        mUrlBgDrawable = getUrlBg(type)
        //搜索框颜色设置
        inUrlEt.setHintTextColor(getUrlEtHintColor(type))
        inUrlEt.setTextColor(getUrlEtColor(type))
        // AppHome uses a fixed -12 dp shift; every other type aligns the content with its
        // background inset.
        if (type is Type.AppHome) {
            inLayout.translationX = DensityUtil.dip2px(context, -12f).toFloat()
        } else {
            inLayout.translationX = getContentLayoutTransX(type)
        }
        // AppHome, Home and HomeSub get identical child states: left icon shown, field disabled
        // and not clickable, no touch listener, inside right icon hidden.
        if (type == Type.AppHome) {
            inLeftIconLayout.visibility = VISIBLE
            inUrlEt.isEnabled = false
            inUrlEt.isClickable = false
            inUrlEt.isLongClickable = false
            inUrlEt.setText("")
            inUrlEt.setHint(com.syrenor.videoplayer.R.string.url_bar_default_hint_text)
            inUrlEt.setOnTouchListener(null)
            inRightIcon.visibility = GONE
            outRightIconLayout.visibility = GONE
        } else if (type == Type.Home) {
            inLeftIconLayout.visibility = VISIBLE
            inUrlEt.isEnabled = false
            inUrlEt.isClickable = false
            inUrlEt.isLongClickable = false
            inUrlEt.setText("")
            inUrlEt.setHint(com.syrenor.videoplayer.R.string.url_bar_default_hint_text)
            inUrlEt.setOnTouchListener(null)
            inRightIcon.visibility = GONE
            outRightIconLayout.visibility = GONE
        } else if (type == Type.HomeSub) {
            inLeftIconLayout.visibility = VISIBLE
            inUrlEt.isEnabled = false
            inUrlEt.isClickable = false
            inUrlEt.isLongClickable = false
            inUrlEt.setText("")
            inUrlEt.setHint(com.syrenor.videoplayer.R.string.url_bar_default_hint_text)
            inUrlEt.setOnTouchListener(null)
            inRightIcon.visibility = GONE
            outRightIconLayout.visibility = GONE
        } else if (type == Type.Search) {
            // Search is the only mode with an enabled, focused field and the focus-and-keyboard
            // touch listener; the left icon is removed and the inside right icon shown.
            inLeftIconLayout.visibility = GONE
            inUrlEt.isEnabled = true
            inUrlEt.isClickable = true
            inUrlEt.isLongClickable = true
            inUrlEt.requestFocus()
            inUrlEt.requestFocusFromTouch()
            inUrlEt.setText("")
            inUrlEt.setHint(com.syrenor.videoplayer.R.string.url_bar_default_hint_text)
            inUrlEt.setOnTouchListener(onEtTouchListener)
            inRightIcon.visibility = VISIBLE
            outRightIconLayout.visibility = GONE
        } else if (type == Type.Web) {
            // Web shows the inside right icon like Search, but keeps the field disabled and
            // without a touch listener.
            inLeftIconLayout.visibility = GONE
            inUrlEt.isEnabled = false
            inUrlEt.isClickable = false
            inUrlEt.isLongClickable = false
            inUrlEt.setText("")
            inUrlEt.setHint(com.syrenor.videoplayer.R.string.url_bar_default_hint_text)
            inUrlEt.setOnTouchListener(null)
            inRightIcon.visibility = VISIBLE
            outRightIconLayout.visibility = GONE
        }
    }

    /**
     * Animates this bar out of start's look into its own curShowType. While this bar is already
     * animating, it returns false and does nothing; otherwise it returns true. Equal types, and
     * every pair other than Home→Search and HomeSub→Search, finish at once with the callback (1,
     * true) and no view change. During a run, the callback gets (percent, false) on each frame and
     * (1, true) once at the end, after mAnim is cleared.
     */
    fun startAnimFrom(
        start: UrlBarLayout,
        animCallback: ((percent: Float, isEnd: Boolean) -> Unit)?
    ): Boolean {
        if (getInAnim()) return false
        if (curShowType == start.curShowType) {
            animCallback?.invoke(1f, true)
            return true
        }

        if (start.curShowType == Type.Home && curShowType == Type.Search) {
            //全透明与大搜索框

            mFromType = start.curShowType
            // mFromType, set just above, makes relayouts during the run interpolate from start's
            // type. The base layer is start's drawable and the cover is this bar's. With cover
            // alpha 0 the bar first looks exactly like start, and raising the cover to 255 reveals
            // the target look.
            val bgDrawable = MultiDrawable(
                getBg(start.curShowType),
                getBg(curShowType)
            )
            bgDrawable.setBgAlpha(255)
            bgDrawable.setCoverAlpha(0)
            val urlBgDrawable = MultiDrawable(
                getUrlBg(start.curShowType),
                getUrlBg(curShowType)
            )
            urlBgDrawable.setBgAlpha(255)
            urlBgDrawable.setCoverAlpha(0)


            val evaluator = ArgbEvaluator()
            val startRight: Int = getUrlBgMarginRect(start.curShowType).right
            val endRight: Int = getUrlBgMarginRect(curShowType).right
            // This must run before the composites are assigned, because setType overwrites
            // background and mUrlBgDrawable. It styles the children as start's type while
            // curShowType keeps the target.
            setType(start.curShowType) //切换样式

            background = bgDrawable //背景色过渡
            mUrlBgDrawable = urlBgDrawable //边框
            // Copies start's icon and progress state so the first frame matches what start was
            // showing.
            inLeftIconIv.setImageDrawable(start.inLeftIconIv.drawable)
            outRightIconPb.background = start.outRightIconPb.background
            outRightIconPb.isIndeterminate = start.outRightIconPb.isIndeterminate
            outRightIconPb.progress = start.outRightIconPb.progress
            // An evaluator fraction of 0 gives start's colour, matching the first frame.
            inUrlEt.setTextColor(
                evaluator.evaluate(
                    0f, getUrlEtColor(start.curShowType), getUrlEtColor(curShowType)
                ) as Int
            ) //搜索栏文字颜色过渡
            inUrlEt.setHintTextColor(
                evaluator.evaluate(
                    0f, getUrlEtHintColor(start.curShowType), getUrlEtHintColor(curShowType)
                ) as Int
            ) //搜索栏提示文字颜色过渡

            // start's right icon layout is hidden and its shadow zeroed for the run; start.setType
            // at the end reapplies start's own state.
            start.outRightIconLayout.visibility = INVISIBLE
            start.setUrlBgShadowAlpha(0f)
            // The field slides left by start's left icon width as the icon fades: with 48 px,
            // percent 0.5 gives -24.
            val leftX: Int = start.inLeftIconLayout.width
            val fromContentTransX: Float = getContentLayoutTransX(start.curShowType)
            val contentTransDatX: Float = getContentLayoutTransX(curShowType) - fromContentTransX
            // Change in right inset used to slide outRightIconLayout; with all-zero margins it is
            // 0.
            val rightDatX = startRight - endRight
            // mAnim is assigned before start(), so getInAnim is already true on the first frame
            // and blocks curShowType changes for the whole run.
            ValueAnimator.ofFloat(0f, 1f).also { mAnim = it }.apply {
                addUpdateListener { animation ->
                    mAnimPercent = animation.animatedValue as Float
                    // Cover alpha grows with the eased percent: 0.5 gives 127, half-way to this
                    // bar's look.
                    val alpha = (255 * mAnimPercent).toInt()
                    bgDrawable.setCoverAlpha(alpha)
                    urlBgDrawable.setCoverAlpha(alpha)
                    updateUrlBgDrawableBound(start.curShowType, curShowType, mAnimPercent)
                    // Drawable alpha and bounds changed; invalidate requests the redraw that
                    // dispatchDraw performs.
                    invalidate()
                    inLeftIconLayout.alpha = 1f - mAnimPercent
                    outRightIconLayout.alpha = 1f - mAnimPercent
                    inUrlEt.translationX = -leftX * mAnimPercent
                    inLayout.translationX = fromContentTransX + contentTransDatX * mAnimPercent
                    inUrlEt.setTextColor(
                        evaluator.evaluate(
                            mAnimPercent,
                            getUrlEtColor(start.curShowType),
                            getUrlEtColor(curShowType)
                        ) as Int
                    ) //搜索栏文字颜色过渡
                    inUrlEt.setHintTextColor(
                        evaluator.evaluate(
                            mAnimPercent,
                            getUrlEtHintColor(start.curShowType),
                            getUrlEtHintColor(curShowType)
                        ) as Int
                    ) //搜索栏提示文字颜色过渡
                    outRightIconLayout.translationX = rightDatX * mAnimPercent
                    animCallback?.invoke(mAnimPercent, false)
                }
                // DecelerateInterpolator eases out, so percent rises fast at first; every
                // per-frame value uses this eased percent.
                interpolator = DecelerateInterpolator()
                duration = animDuration
                addListener(object : AnimatorListenerAdapter() {
                    // mAnimPercent and mFromType are cleared before setType, because setType's
                    // mUrlBgDrawable assignment recomputes bounds and must now use curShowType
                    // alone. Android also calls this after cancel, so a cancelled run ends in the
                    // same state. mAnim is cleared before the callback, so the callback may start
                    // another animation.
                    override fun onAnimationEnd(animation: Animator) {
                        mAnimPercent = 0f
                        mFromType = null
                        start.setType(start.curShowType)

                        setType(curShowType)
                        inLeftIconLayout.alpha = 1f
                        outRightIconLayout.alpha = 1f
                        inUrlEt.translationX = 0f
                        outRightIconLayout.translationX = 0f
                        mAnim = null
                        animCallback?.invoke(1f, true)
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })

                start()
            }
        } else if (start.curShowType == Type.HomeSub && curShowType == Type.Search) {
            //中间搜索框与大搜索框

            mFromType = start.curShowType
            // Same crossfade as the Home case, but without copying progress state, without fading
            // or moving outRightIconLayout, and without touching start's shadow.
            val bgDrawable = MultiDrawable(
                getBg(start.curShowType),
                getBg(curShowType)
            )
            bgDrawable.setBgAlpha(255)
            bgDrawable.setCoverAlpha(0)
            val urlBgDrawable = MultiDrawable(
                getUrlBg(start.curShowType),
                getUrlBg(curShowType)
            )
            urlBgDrawable.setBgAlpha(255)
            urlBgDrawable.setCoverAlpha(0)
            val evaluator = ArgbEvaluator()
            setType(start.curShowType) //切换样式
            background = bgDrawable //背景色过渡
            mUrlBgDrawable = urlBgDrawable //边框
            inLeftIconIv.setImageDrawable(start.inLeftIconIv.drawable)
            inUrlEt.setTextColor(
                evaluator.evaluate(
                    0f, getUrlEtColor(start.curShowType), getUrlEtColor(curShowType)
                ) as Int
            ) //搜索栏文字颜色过渡
            inUrlEt.setHintTextColor(
                evaluator.evaluate(
                    0f, getUrlEtHintColor(start.curShowType), getUrlEtHintColor(curShowType)
                ) as Int
            ) //搜索栏提示文字颜色过渡

            val leftX: Int = start.inLeftIconLayout.width
            val fromContentTransX: Float = getContentLayoutTransX(start.curShowType)
            val contentTransDatX: Float = getContentLayoutTransX(curShowType) - fromContentTransX
            ValueAnimator.ofFloat(0f, 1f).also { mAnim = it }.apply {
                addUpdateListener { animation ->
                    mAnimPercent = animation.animatedValue as Float
                    val alpha = (255 * mAnimPercent).toInt()
                    bgDrawable.setCoverAlpha(alpha)
                    urlBgDrawable.setCoverAlpha(alpha)
                    updateUrlBgDrawableBound(start.curShowType, curShowType, mAnimPercent)
                    invalidate()
                    inLeftIconLayout.alpha = 1f - mAnimPercent
                    inUrlEt.translationX = -leftX * mAnimPercent
                    inLayout.translationX = fromContentTransX + contentTransDatX * mAnimPercent
                    inUrlEt.setTextColor(
                        evaluator.evaluate(
                            mAnimPercent,
                            getUrlEtColor(start.curShowType),
                            getUrlEtColor(curShowType)
                        ) as Int
                    ) //搜索栏文字颜色过渡
                    inUrlEt.setHintTextColor(
                        evaluator.evaluate(
                            mAnimPercent,
                            getUrlEtHintColor(start.curShowType),
                            getUrlEtHintColor(curShowType)
                        ) as Int
                    ) //搜索栏提示文字颜色过渡
                    animCallback?.invoke(mAnimPercent, false)
                }
                interpolator = DecelerateInterpolator()
                duration = animDuration
                addListener(object : AnimatorListenerAdapter() {
                    // Same reset order as the Home case: shared state first, then both setType
                    // calls, then mAnim and the callback.
                    override fun onAnimationEnd(animation: Animator) {
                        mAnimPercent = 0f
                        mFromType = null
                        start.setType(start.curShowType)

                        setType(curShowType)
                        inLeftIconLayout.alpha = 1f
                        inUrlEt.translationX = 0f
                        mAnim = null
                        animCallback?.invoke(1f, true)
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })

                start()
            }
        } else {
            // Any other pair reports completion immediately and still returns true.
            animCallback?.invoke(1f, true)
        }
        return true
    }

    /**
     * Reverse of startAnimFrom: animates this bar from its own curShowType into end's look, then
     * restores its own styling when the run ends. The return value and callback rules are the
     * same; only Search→Home and Search→HomeSub animate. setType is not called first, because the
     * bar already shows its own type.
     */
    fun startAnimTo(
        end: UrlBarLayout,
        animCallback: ((percent: Float, isEnd: Boolean) -> Unit)?
    ): Boolean {
        if (getInAnim()) return false
        // === on the Type objects matches == here, because each Type is a singleton.
        if (curShowType === end.curShowType) {
            animCallback?.invoke(1f, true)
            return true
        }

        if (end.curShowType == Type.Home && curShowType == Type.Search) {
            //大搜索框与全透明
            mToType = end.curShowType
            // The base is end's drawable and the cover is this bar's. Cover alpha starts at 255,
            // so the first frame is unchanged, and falls to 0 to reveal end's look.
            val bgDrawable = MultiDrawable(
                getBg(end.curShowType),
                getBg(curShowType)
            )
            bgDrawable.setBgAlpha(255)
            bgDrawable.setCoverAlpha(255)
            val urlBgDrawable = MultiDrawable(
                getUrlBg(end.curShowType),
                getUrlBg(curShowType)
            )
            urlBgDrawable.setBgAlpha(255)
            urlBgDrawable.setCoverAlpha(255)
            val evaluator = ArgbEvaluator()
            val startRight = getUrlBgMarginRect(end.curShowType).right
            val endRight = getUrlBgMarginRect(curShowType).right

            background = bgDrawable //背景色过渡
            mUrlBgDrawable = urlBgDrawable //边框
            // The left icon is made visible at alpha 0 so it can fade in as percent rises.
            inLeftIconLayout.visibility = VISIBLE
            inLeftIconLayout.alpha = 0f
            inLeftIconIv.setImageDrawable(end.inLeftIconIv.drawable)
            outRightIconPb.background = end.outRightIconPb.background
            outRightIconPb.isIndeterminate = end.outRightIconPb.isIndeterminate
            outRightIconPb.progress = end.outRightIconPb.progress
            // Fraction 1 gives this bar's own colours; the frames evaluate at 1 - percent, moving
            // toward end's colours.
            inUrlEt.setTextColor(
                evaluator.evaluate(
                    1f, getUrlEtColor(end.curShowType), getUrlEtColor(curShowType)
                ) as Int
            ) //搜索栏文字颜色过渡
            inUrlEt.setHintTextColor(
                evaluator.evaluate(
                    1f, getUrlEtHintColor(end.curShowType), getUrlEtHintColor(curShowType)
                ) as Int
            ) //搜索栏提示文字颜色过渡

            // The field starts shifted left by end's icon width and returns to 0 as that icon
            // fades in: at percent 0.25 it sits at -0.75 × leftX.
            val leftX = end.inLeftIconLayout.width
            inUrlEt.translationX = -leftX.toFloat()
            // end's shadow is zeroed for the run; end.setType at the end reapplies its state.
            end.setUrlBgShadowAlpha(0f)

            val fromContentTransX = getContentLayoutTransX(curShowType)
            val contentTransDatX = getContentLayoutTransX(end.curShowType) - fromContentTransX
            ValueAnimator.ofFloat(0f, 1f).also { mAnim = it }.apply {
                addUpdateListener { animation ->
                    mAnimPercent = animation.animatedValue as Float
                    // Cover alpha falls as 255 × (1 − percent): 0.25 gives 191.
                    val alpha = (255 * (1f - mAnimPercent)).toInt()
                    bgDrawable.setCoverAlpha(alpha)
                    urlBgDrawable.setCoverAlpha(alpha)
                    // Bounds move from this bar's type to end's, matching what mToType gives a
                    // relayout during the run.
                    updateUrlBgDrawableBound(curShowType, end.curShowType, mAnimPercent)
                    invalidate()
                    inLeftIconLayout.alpha = mAnimPercent
                    outRightIconLayout.alpha = mAnimPercent
                    inUrlEt.translationX = -leftX * (1f - mAnimPercent)
                    inLayout.translationX = fromContentTransX + contentTransDatX * mAnimPercent
                    inUrlEt.setTextColor(
                        evaluator.evaluate(
                            1f - mAnimPercent,
                            getUrlEtColor(end.curShowType),
                            getUrlEtColor(curShowType)
                        ) as Int
                    ) //搜索栏文字颜色过渡
                    inUrlEt.setHintTextColor(
                        evaluator.evaluate(
                            1f - mAnimPercent,
                            getUrlEtHintColor(end.curShowType),
                            getUrlEtHintColor(curShowType)
                        ) as Int
                    ) //搜索栏提示文字颜色过渡
                    animCallback?.invoke(mAnimPercent, false)
                }
                interpolator = DecelerateInterpolator()
                duration = animDuration
                addListener(object : AnimatorListenerAdapter() {
                    // After visually becoming end, this bar is returned to its own type's styling.
                    // mToType is cleared before setType for the same bounds reason as in
                    // startAnimFrom.
                    override fun onAnimationEnd(animation: Animator) {
                        mAnimPercent = 0f
                        mToType = null
                        end.setType(end.curShowType)
                        setType(curShowType)
                        inLeftIconLayout.alpha = 1f
                        outRightIconLayout.alpha = 1f
                        inUrlEt.translationX = 0f
                        outRightIconLayout.translationX = 0f
                        mAnim = null
                        animCallback?.invoke(1f, true)
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })

                start()
            }
        } else if (end.curShowType === Type.HomeSub && curShowType === Type.Search) {
            //中间搜索框与大搜索框
            mToType = end.curShowType
            // Same as the Home case, minus the progress copy, the outRightIconLayout fade and the
            // change to end's shadow.
            val bgDrawable = MultiDrawable(
                getBg(end.curShowType),
                getBg(curShowType)
            )
            bgDrawable.setBgAlpha(255)
            bgDrawable.setCoverAlpha(255)
            val urlBgDrawable = MultiDrawable(
                getUrlBg(end.curShowType),
                getUrlBg(curShowType)
            )
            urlBgDrawable.setBgAlpha(255)
            urlBgDrawable.setCoverAlpha(255)
            val eAval = ArgbEvaluator()
            background = bgDrawable //背景色过渡
            mUrlBgDrawable = urlBgDrawable //边框
            inLeftIconLayout.visibility = VISIBLE
            inLeftIconLayout.alpha = 0f
            inLeftIconIv.setImageDrawable(end.inLeftIconIv.drawable)
            inUrlEt.setTextColor(
                eAval.evaluate(
                    1f, getUrlEtColor(end.curShowType), getUrlEtColor(curShowType)
                ) as Int
            ) //搜索栏文字颜色过渡
            inUrlEt.setHintTextColor(
                eAval.evaluate(
                    1f, getUrlEtHintColor(end.curShowType), getUrlEtHintColor(curShowType)
                ) as Int
            ) //搜索栏提示文字颜色过渡

            val leftX = end.inLeftIconLayout.width
            inUrlEt.translationX = -leftX.toFloat()

            val fromContentTransX = getContentLayoutTransX(curShowType)
            val contentTransDatX = getContentLayoutTransX(end.curShowType) - fromContentTransX
            ValueAnimator.ofFloat(0f, 1f).also { mAnim = it }.apply {
                addUpdateListener { animation ->
                    mAnimPercent = animation.animatedValue as Float
                    val alpha = (255 * (1f - mAnimPercent)).toInt()
                    bgDrawable.setCoverAlpha(alpha)
                    urlBgDrawable.setCoverAlpha(alpha)
                    updateUrlBgDrawableBound(curShowType, end.curShowType, mAnimPercent)
                    invalidate()
                    inLeftIconLayout.alpha = mAnimPercent
                    inUrlEt.translationX = -leftX * (1f - mAnimPercent)
                    inLayout.translationX = fromContentTransX + contentTransDatX * mAnimPercent
                    inUrlEt.setTextColor(
                        eAval.evaluate(
                            1f - mAnimPercent,
                            getUrlEtColor(end.curShowType),
                            getUrlEtColor(curShowType)
                        ) as Int
                    ) //搜索栏文字颜色过渡
                    inUrlEt.setHintTextColor(
                        eAval.evaluate(
                            1f - mAnimPercent,
                            getUrlEtHintColor(end.curShowType),
                            getUrlEtHintColor(curShowType)
                        ) as Int
                    ) //搜索栏提示文字颜色过渡
                    animCallback?.invoke(mAnimPercent, false)
                }
                interpolator = DecelerateInterpolator()
                duration = animDuration
                addListener(object : AnimatorListenerAdapter() {
                    // Same reset order as above: shared state, both setType calls, then mAnim and
                    // the final callback.
                    override fun onAnimationEnd(animation: Animator) {
                        mAnimPercent = 0f
                        mToType = null
                        end.setType(end.curShowType)
                        setType(curShowType)
                        inLeftIconLayout.alpha = 1f
                        inUrlEt.translationX = 0f
                        mAnim = null
                        animCallback?.invoke(1f, true)
                    }

                    override fun onAnimationStart(animation: Animator) {
                    }
                })
                start()
            }
        } else {
            // Pairs other than Search→Home and Search→HomeSub finish at once with no visual
            // change.
            animCallback?.invoke(1f, true)
        }
        return true
    }
}
