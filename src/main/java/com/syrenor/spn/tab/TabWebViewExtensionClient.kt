/*
 * Adapts the WebView extension callbacks of one tab to the app. Events are handled in one of three
 * ways. Some go to listener fields that the owner assigns on this object. Some are fanned out to
 * every client in TabController.curWebViewExtensionClient, but only while this tab is the current
 * one. The rest are handled here: the page's meta description is kept, password events go to
 * AutofillManager, a save-login dialog is shown, and a video share goes through ShareConfig. The
 * listener fields must be set before the matching events arrive, or those events are dropped.
 */
package com.syrenor.spn.tab

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.text.TextUtils
import com.syrenor.base.util.DensityUtil
import com.syrenor.spn.autofill.AutofillManager
import com.syrenor.spn.share.ShareConfig
import com.syrenor.spn.ui.CustomDialog
import com.syrenor.videoplayer.R
import com.tx.webkit.WebView
import com.tx.webkit.extension.WebViewExtensionClient
import com.tx.webkit.extension.WebviewResultHandler

/**
 * Per-tab bridge from WebView extension callbacks. Page, media, selection and homescreen events
 * are forwarded to the shared clients from TabController.curWebViewExtensionClient only while
 * this tab is the current one, so background tabs never drive the shared UI.
 */
class TabWebViewExtensionClient(private val mTab: WebViewTab, val node: WebNode) : WebViewExtensionClient() {
    /**
     * Set by the owner. While it is null, acked touch events are ignored.
     */
    var mAckedTouchEventListener: AckedTouchEventListener? = null
    private var mSingleTapEventListener: SingleTapEventListener? = null
    var mAsyncQueryImagesListener: AsyncQueryImagesListener? = null

    var mBrowserControlsChangedListener: BrowserControlsChangedListener? = null
    var description: String? = null

    /**
     * Unlike the fan-out callbacks, this forwards whether or not the tab is current, so the
     * listener sees touches from background tabs too.
     */
    override fun onAckedTouchEvent(view: WebView?, i: Int, f: Float, f2: Float, flag: Int) {
        mAckedTouchEventListener?.onAckedTouchEvent(i, f, f2, flag)
    }

    override fun onSingleTap(view: WebView?, flag: Boolean) {
        mSingleTapEventListener?.onSingleTapEventListener(view, flag)
    }

    override fun onSingleTapImageNodeUnConsumed(view: WebView?, s: String?) {
        if (mTab === TabController.getCurrentTab()) {
            for (client in TabController.curWebViewExtensionClient) {
                client.onSingleTapImageNodeUnConsumed(view, s)
            }
        }
    }

    /**
     * Both image callbacks go to the same listener, so one AsyncQueryImagesListener handles the
     * URL query and the image data that arrives for each URL.
     */
    override fun onAsyncQueryImages(view: WebView?, imgs: Array<String>?) {
        mAsyncQueryImagesListener?.onAsyncQueryImages(view, imgs)
    }

    override fun onAsyncGetImageDataForUrl(view: WebView?, url: String?, bytes: ByteArray?) {
        mAsyncQueryImagesListener?.onAsyncGetImageDataForUrl(view, url, bytes)
    }

    /**
     * The shared clients are notified only inside the let block. If no per-tab controls listener
     * is set, the current tab's top-control offsets never reach them.
     */
    override fun onTopControlsChanged(view: WebView?, topControlsOffset: Float, bottomControlsOffset: Float) {
        mBrowserControlsChangedListener?.let {
            it.onTopControlsChanged(view, topControlsOffset, bottomControlsOffset)
            if (mTab === TabController.getCurrentTab()) {
                for (client in TabController.curWebViewExtensionClient) {
                    client.onTopControlsChanged(view, topControlsOffset, bottomControlsOffset)
                }
            }
        }
    }

    /**
     * The override name is spelled as the base class declares it. It forwards to
     * onBottomBarChanged on the per-tab listener only, with no fan-out to the shared clients.
     */
    override fun onBottomBarChanaged(view: WebView?, topControlsOffset: Float, bottomControlsOffset: Float) {
        mBrowserControlsChangedListener?.onBottomBarChanged(view, topControlsOffset, bottomControlsOffset)
    }

    /**
     * The results are combined with a non-short-circuit or, so every client is still called after
     * one returns true. For example, clients that answer false, true, false give true. A
     * background tab always answers false, so the start is never overridden from there.
     */
    override fun onMediaPlayerShouldOverrideStart(view: WebView?, playerId: Int): Boolean {
        var ret = false
        if (mTab === TabController.getCurrentTab()) {
            for (client in TabController.curWebViewExtensionClient) {
                ret = client.onMediaPlayerShouldOverrideStart(view, playerId) or ret
            }
        }
        return ret
    }

    override fun onMediaPlayerStartPlay(view: WebView?, playerId: Int, url: String?, showPlayerSelector: Boolean) {
        if (mTab == TabController.getCurrentTab()) {
            for (client in TabController.curWebViewExtensionClient) {
                client.onMediaPlayerStartPlay(view, playerId, url, showPlayerSelector)
            }
        }
    }

    override fun onMediaPlayerRelease(view: WebView?, playerId: Int) {
        if (mTab === TabController.getCurrentTab()) {
            for (client in TabController.curWebViewExtensionClient) {
                client.onMediaPlayerRelease(view, playerId)
            }
        }
    }

    override fun onMediaPlayerSetBrightness(view: WebView?, playerId: Int, percentage: Double) {
        if (mTab === TabController.getCurrentTab()) {
            for (client in TabController.curWebViewExtensionClient) {
                client.onMediaPlayerSetBrightness(view, playerId, percentage)
            }
        }
    }

    override fun onMediaPlayerSetVolume(view: WebView?, playerId: Int, percentage: Double) {
        if (mTab === TabController.getCurrentTab()) {
            for (client in TabController.curWebViewExtensionClient) {
                client.onMediaPlayerSetVolume(view, playerId, percentage)
            }
        }
    }

    override fun onShowAddToHomescreenDialog(view: WebView?, url: String?, appTitle: String?) {
        if (mTab === TabController.getCurrentTab()) {
            for (client in TabController.curWebViewExtensionClient) {
                client.onShowAddToHomescreenDialog(view, url, appTitle)
            }
        }
    }

    override fun onAddHomescreenIcon(view: WebView?, icon: Bitmap?) {
        if (mTab === TabController.getCurrentTab()) {
            for (client in TabController.curWebViewExtensionClient) {
                client.onAddHomescreenIcon(view, icon)
            }
        }
    }

    override fun onMediaPlayerEnterFullscreen(view: WebView?, playerId: Int) {
        if (mTab === TabController.getCurrentTab()) {
            for (client in TabController.curWebViewExtensionClient) {
                client.onMediaPlayerEnterFullscreen(view, playerId)
            }
        }
    }

    override fun onMediaPlayerExitFullscreen(view: WebView?, playerId: Int) {
        if (mTab === TabController.getCurrentTab()) {
            for (client in TabController.curWebViewExtensionClient) {
                client.onMediaPlayerExitFullscreen(view, playerId)
            }
        }
    }

    /**
     * Distillability is reported only for the visible tab, so a background page cannot change
     * reader-mode state in the shared clients.
     */
    override fun onPageDistillable(view: WebView?, isDistillable: Boolean, mobileFriendly: Boolean) {
        if (mTab === TabController.getCurrentTab()) {
            for (client in TabController.curWebViewExtensionClient) {
                client.onPageDistillable(view, isDistillable, mobileFriendly)
            }
        }
    }

    /**
     * Uses the same accumulate-with-or pattern as onMediaPlayerShouldOverrideStart. The menu
     * counts as shown if any client reports true.
     */
    override fun showSelectionMenu(view: WebView?, rect: Rect?, content: String?): Boolean {
        var ret = false
        if (mTab === TabController.getCurrentTab()) {
            for (client in TabController.curWebViewExtensionClient) {
                ret = client.showSelectionMenu(view, rect, content) or ret
            }
        }
        return ret
    }

    override fun hideSelectionMenu(view: WebView?) {
        if (mTab === TabController.getCurrentTab()) {
            for (client in TabController.curWebViewExtensionClient) {
                client.hideSelectionMenu(view)
            }
        }
    }

    override fun onSelectionChanged(view: WebView?, selectString: String?) {
        if (mTab === TabController.getCurrentTab()) {
            for (client in TabController.curWebViewExtensionClient) {
                client.onSelectionChanged(view, selectString)
            }
        }
    }

    /**
     * Gated through TabController.isCurrentTab rather than an identity check against
     * getCurrentTab. The three colour flags are passed through unchanged.
     */
    override fun onContentsPaint(aWebView: WebView?, primaryColor: Boolean, secondaryColor: Boolean, textColor: Boolean) {
        if (TabController.isCurrentTab(mTab)) {
            for (client in TabController.curWebViewExtensionClient) {
                client.onContentsPaint(aWebView, primaryColor, secondaryColor, textColor)
            }
        }
    }

    override fun clearSelection(webView: WebView?) {
        if (TabController.isCurrentTab(mTab)) {
            for (client in TabController.curWebViewExtensionClient) {
                client.clearSelection(webView)
            }
        }
    }

    /**
     * The match is case-insensitive, so "Description" also counts. A null name becomes "", which
     * never matches. Each matching meta tag overwrites the last one, and a null content clears the
     * stored value.
     */
    override fun onUpdateMeta(webView: WebView?, name: String?, content: String?) {
        if ("description".equals(name ?: "", true)) {
            description = content
        }
    }

    /**
     * The event reaches AutofillManager only when both the client string and the handler are
     * present, so the !! cannot fail. True is returned even when nothing was delegated.
     */
    override fun onPasswordFormRendered(view: WebView?, client: String?, oldPassword: String?, newPassword: String?, handler: PasswordFormHandler?): Boolean {
        if (!TextUtils.isEmpty(client) && handler != null) {
            AutofillManager.onPasswordFormRendered(client!!, handler)
        }
        return true
    }

    /**
     * If the tab has no context, the submission is skipped silently, yet true is still returned.
     */
    override fun onPasswordFormSubmitted(view: WebView?, clientUrl: String?, formUser: String?, formPwd: String?, newUserNameFieldId: String?, newPwdFieldId: String?): Boolean {
        mTab.mContext?.let { AutofillManager.onPasswordFormSubmitted(it, clientUrl, formUser, formPwd, newUserNameFieldId, newPwdFieldId) }
        return true
    }

    /**
     * A dialog is shown only when the tab's context is an Activity. Otherwise the handler gets
     * neither confirm nor cancel, but true is still returned.
     */
    override fun onSaveLoginPassword(aWebView: WebView, handler: WebviewResultHandler?, message: String?, isUpdate: Boolean): Boolean {
        mTab.mContext?.let { context ->
            if (context is Activity) {
                CustomDialog(context).apply {
                    setTitle(context.getString(if (isUpdate) R.string.replace_account_info else R.string.save_account_info))
                    // Every dismissal path reaches this listener, including the cancel button and
                    // the save button. On save, confirm runs first and the dismiss that follows
                    // then calls cancel.
                    setOnDismissListener {
                        handler?.cancel()
                    }
                    setCustomMargin(0, DensityUtil.dip2px(context, 20f), 0, 0)
                    setNegativeButton(R.string.dialog_cancel) {
                        dismiss()
                    }
                    setPositiveButton(R.string.dialog_save) {
                        // If confirm throws, the exception is printed and dismiss is skipped, so
                        // the dialog stays open.
                        try {
                            handler?.confirm()
                            dismiss()
                        } catch (e: Throwable) {
                            e.printStackTrace()
                        }
                    }
                    showOnce("path_select_alert")
                }
            }
        }
        return true
    }

    /**
     * Passes both the URL of the frame that owns the media and the top-level page URL, so
     * VideoControlsModel can decide using either one.
     */
    override fun shouldOverrideMediaControls(webView: WebView, frame_url: String, fullscreen: Boolean): Boolean {
        val pageUrl = webView.url
        return VideoControlsModel.shouldOverrideMediaControls(frame_url, pageUrl, fullscreen)
    }

    /**
     * The base implementation always runs first. The share itself happens only for the current
     * tab.
     */
    override fun onShareVideo(webView: WebView, it: Bitmap) {
        super.onShareVideo(webView, it)
        if (TabController.isCurrentTab(mTab)) {
            var bitmap = it
            // Fall back to the bundled share icon when the captured frame is unusable
            if (bitmap.isRecycled || bitmap.width == 0 || bitmap.height == 0) {
                // With inScaled set to false, BitmapFactory does not scale the decoded image, so
                // the fallback icon keeps its native pixel size whatever the target density.
                val options = BitmapFactory.Options()
                options.inTargetDensity = 480
                options.inScaled = false
                bitmap = BitmapFactory.decodeResource(mTab.mContext.resources,
                        browser.privatebrowser.webbrowser.videodownloader.R.drawable.share_icon_v2mate,
                        options)
            }
            // The share uses the tab's current title and URL at the moment of the callback, not
            // values captured with the frame.
            ShareConfig
                    .getBuilder(mTab.mContext)
                    .setTitle(mTab.curTitle)
                    .setBitmap(bitmap)
                    .setDescription(mTab.mContext.getString(R.string.share_video_description))
                    .setShareApp(false)
                    .setType(1005).setUrl(mTab.curUrl).doShare()
        }
    }

    /**
     * Implemented by whoever assigns mAckedTouchEventListener. It receives the raw values from
     * onAckedTouchEvent in the same order.
     */
    interface AckedTouchEventListener {
        fun onAckedTouchEvent(i: Int, x: Float, y: Float, id: Int)
    }

    /**
     * Receives the tap's WebView and flag from onSingleTap.
     */
    interface SingleTapEventListener {
        fun onSingleTapEventListener(webView: WebView?, isSelectTextOnly: Boolean)
    }

    /**
     * Delivers image queries and the per-URL image data that follows. Both may carry nulls from
     * the engine.
     */
    interface AsyncQueryImagesListener {
        fun onAsyncQueryImages(view: WebView?, imgs: Array<String>?)
        fun onAsyncGetImageDataForUrl(view: WebView?, url: String?, bytes: ByteArray?)
    }

    /**
     * onTopControlsChanged is called before the shared clients hear of the change.
     * onBottomBarChanged is reached only through this listener.
     */
    interface BrowserControlsChangedListener {
        fun onTopControlsChanged(view: WebView?, topControlsOffset: Float, bottomControlsOffset: Float)
        fun onBottomBarChanged(view: WebView?, topControlsOffset: Float, bottomControlsOffset: Float)
    }
}
