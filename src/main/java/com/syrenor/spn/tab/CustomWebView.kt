/*
 * Provides a browser view on the com.tx WebView that acts as a tab's NodeViewDelegate. It keeps
 * text zoom in step with a font-size setting and adjusts the engine's bottom controls and bottom
 * bar while the soft keyboard is open. The constructor registers a font-size observer and enables
 * cookies, and destroy unregisters the observer. Attach, global layout and resume all drive
 * checkKeyBoard. Touch events are shifted by any translationY change since the gesture began, and
 * over-scroll is forwarded to an optional listener.
 */
package com.syrenor.spn.tab

import android.app.Activity
import android.content.Context
import android.graphics.Picture
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import com.syrenor.base.util.InputMethodManagerUtil
import com.syrenor.spn.Global
import com.syrenor.spn.settings.SettingObservable
import com.syrenor.spn.settings.SettingObservable.WebFontSizeChanged
import com.sysatro.call.lifecycle
import com.sysatro.lifecycle.Lifecycle
import com.sysatro.observer.Observer
import com.tx.webkit.CookieManager
import com.tx.webkit.CookieSyncManager
import com.tx.webkit.WebView
import java.io.File

class CustomWebView : WebView, NodeViewDelegate {

    private var isKeyboardShowing: Boolean = false

    /**
     * -1 means nothing is saved. A value of 0 or more is the bottom bar height stored while the
     * keyboard is open, to be restored when it closes.
     */
    private var bottomBarHeight = -1

    /**
     * Last bottom controls height read from the extension. It is non-zero while the keyboard
     * adjustment is in effect.
     */
    private var bottomControlsHeight = 0

    /**
     * Reused by every checkKeyBoard call, so layout passes don't allocate a new Rect.
     */
    private val rect = Rect()

    private val mGlobalLayout = ViewTreeObserver.OnGlobalLayoutListener {
        checkKeyBoard()
    }

    private val mWebFontSizeObserver: Observer<WebFontSizeChanged, Unit>

    /**
     * translationY recorded at ACTION_DOWN, the baseline for shifting later events in the same
     * gesture.
     */
    private var mDownTransY = 0f

    internal constructor(context: Context) : this(context, null)

    internal constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        // Copies each font-size change from the setting into this view's textZoom.
        mWebFontSizeObserver = Observer<WebFontSizeChanged, Unit> { _, data ->
            settings.textZoom = data.size
        }.apply {
            onMain()
            lifecycle(Lifecycle().with(context))
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            defaultFocusHighlightEnabled = false
        }

        // Cookie setup failures only print a stack trace, so construction still finishes and the
        // observer still gets registered.
        try {
            CookieSyncManager.createInstance(Global.appContext)
            CookieManager.getInstance().setAcceptCookie(true)
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        // Stays registered until destroy removes it; detaching from the window does not remove it.
        SettingObservable.addObserver(mWebFontSizeObserver)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The view registers itself as the focus listener through a cast, and removal uses the
        // same cast so the same instance is unregistered.
        viewTreeObserver.addOnGlobalFocusChangeListener(this as ViewTreeObserver.OnGlobalFocusChangeListener)
        viewTreeObserver.addOnGlobalLayoutListener(mGlobalLayout)
        // Sets keyboard state once on attach, before any layout callback arrives.
        checkKeyBoard()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver.removeOnGlobalFocusChangeListener(this as ViewTreeObserver.OnGlobalFocusChangeListener)
        viewTreeObserver.removeOnGlobalLayoutListener(mGlobalLayout)
    }

    override fun destroy() {
        SettingObservable.removeObserver(mWebFontSizeObserver)

        try {
            // Detaches from the parent and children before engine teardown. Errors here are
            // swallowed so super.destroy still runs.
            val parent = parent
            if (parent != null && parent is ViewGroup) {
                parent.removeView(this)
            }
            removeAllViews()
        } catch (t: Throwable) {

        }
        try {
            super.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }


    }

    /**
     * Wraps the caller's listener so the base class receives an adaptor that forwards each
     * onNewPicture call unchanged.
     */
    class PictureListenerAdaptor(private var mPictureListener: PictureListener) : PictureListener {
        override fun onNewPicture(view: WebView, picture: Picture) {
            mPictureListener.onNewPicture(view, picture)
        }
    }

    override fun setPictureListener(pictureListener: PictureListener) {
        super.setPictureListener(PictureListenerAdaptor(pictureListener))
    }

    fun setNightMode(value: Boolean) {
        val settingsExtension = webSettingsExtension
        if (settingsExtension != null) {
            // Redraws only when the extension exists and reports that the night mode change was
            // applied.
            if (settingsExtension.setNightModeEnabled(value)) {
                webViewExtension.forceRedraw(false)
            }
        }
    }

    /**
     * Example: view height 1800 and visible frame bottom 1100 while the keyboard shows give bottom
     * controls 700. The bar height is saved and set to 0. When the keyboard hides, controls go
     * back to 0, the saved bar height is restored and the marker returns to -1.
     */
    private fun checkKeyBoard() {
        this@CustomWebView.isKeyboardShowing = InputMethodManagerUtil.isKeyboardShown(this@CustomWebView)

        bottomControlsHeight = webViewExtension.bottomControlsHeight
        // The zero check means later layout passes with the keyboard still up do not recompute the
        // height.
        if (isKeyboardShowing && bottomControlsHeight == 0) {
            // Without an Activity context there is no window to measure, so nothing changes.
            if (context is Activity) {
                val activity = context as Activity
                val window = activity.window
                val decorView = window.decorView
                decorView.getWindowVisibleDisplayFrame(rect)
                val bottom = rect.bottom
                val heightDifference = height - bottom
                webViewExtension.bottomControlsHeight = heightDifference
                // Saves only on the first pass, so the original height is not overwritten with the
                // 0 set just below.
                if (bottomBarHeight < 0) {
                    bottomBarHeight = webViewExtension.bottomBarHeight
                    webViewExtension.bottomBarHeight = 0
                }
            }
        } else if (!isKeyboardShowing) {
            if (bottomControlsHeight != 0) {
                webViewExtension.bottomControlsHeight = 0
            }

            if (bottomBarHeight >= 0) {
                webViewExtension.bottomBarHeight = bottomBarHeight
                bottomBarHeight = -1
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Posted so the check runs after the view's pending work instead of during resume.
        post {
            checkKeyBoard()
        }
    }

    fun setScrollListener(scrollListener: OnScrollChangeListener) {
        mScrollChangeListener = scrollListener
    }

    override fun overScrollBy(deltaX: Int, deltaY: Int, scrollX: Int, scrollY: Int, scrollRangeX: Int, scrollRangeY: Int, maxOverScrollX: Int, maxOverScrollY: Int, isTouchEvent: Boolean): Boolean {
        val overRet = super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent)
        // Reports the intended position, not the clamped one. For example, scrollY 300 with deltaY
        // 50 reports newY 350 even at the end of the range.
        mScrollChangeListener?.onScrollChange(this, scrollX + deltaX, scrollY + deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY)
        return overRet
    }


    /**
     * Single listener, replaced by each setScrollListener call; null means no reports.
     */
    private var mScrollChangeListener: OnScrollChangeListener? = null

    interface OnScrollChangeListener {
        fun onScrollChange(view: CustomWebView, newX: Int, newY: Int, oldX: Int, oldY: Int, maxX: Int, maxY: Int)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                mDownTransY = this.translationY
            }
        }
        // compensate for translationY changes since the gesture started
        ev.offsetLocation(0f, this.translationY - mDownTransY)
        // Example: translationY 0 at down and -120 now shifts the event's y by -120.
        return super.onTouchEvent(ev)
    }

    override fun getView(): View = this

    override fun canViewBack(): Boolean {
        return canGoBack()
    }

    override fun canViewForward(): Boolean {
        return canGoForward()
    }

    /**
     * Returns true only when a back navigation was started.
     */
    override fun viewBack(): Boolean {
        if (canGoBack()) {
            goBack()
            return true
        }
        return false
    }

    override fun viewForward(): Boolean {
        if (canGoForward()) {
            goForward()
            return true
        }
        return false
    }

    override fun viewResume() {
        onResume()
    }

    override fun viewPause() {
        onPause()
    }

    /**
     * Picture saving and restoring are not supported; both methods return false.
     */
    override fun restorePicture(b: Bundle, src: File): Boolean {
        return false
    }

    override fun savePicture(b: Bundle, dest: File): Boolean {
        return false
    }

    /**
     * Clears clients, listeners and history before destroy, which also unregisters the font
     * observer and removes the view from its parent.
     */
    override fun viewDestroy() {
        stopLoading()
        setWebViewClient(null)
        webChromeClient = null
        setDownloadListener(null)
        webViewExtension.setWebViewClient(null)
        clearHistory()
        setOnCreateContextMenuListener(null)
        setDownloadListener(null)

        destroy()
    }
}
