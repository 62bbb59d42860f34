/*
 * Handles the WebView callbacks for one web node of a browser tab: navigation, loading, errors,
 * SSL and HTTP authentication. It updates the tab's shared state (loading flag, loading URL, error
 * code and message) and forwards most callbacks to the extension clients in
 * TabController.curWebViewClient, but only while the tab is current and showing this node.
 * Navigation goes through one routine that lets web schemes load in the WebView or the tab, and
 * turns other schemes into intents, torrent tasks or a fallback URL. SSL errors are grouped by
 * certificate SHA1, so one dialog decides for every handler queued on the same certificate. HTTP
 * auth uses stored credentials when there are any and otherwise shows a login dialog.
 */
package com.syrenor.spn.tab

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.http.SslCertificate
import android.net.http.SslError
import android.os.Message
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.syrenor.base.BLog
import com.syrenor.base.util.DensityUtil
import com.syrenor.base.util.IntentUtil
import com.syrenor.base.util.StringUtil
import com.syrenor.spn.BrowserUtil
import com.syrenor.spn.DottingUtil
import com.syrenor.spn.Global
import com.syrenor.spn.UrlUtils
import com.syrenor.spn.settings.MainPreference
import com.syrenor.spn.ui.CustomDialog
import com.syrenor.spn.ui.DialogUtil
import com.common.unit.AgencyUtils
import com.tx.webkit.HttpAuthHandler
import com.tx.webkit.SslErrorHandler
import com.tx.webkit.WebResourceRequest
import com.tx.webkit.WebResourceResponse
import com.tx.webkit.WebView
import com.tx.webkit.WebViewClient

import java.net.URISyntaxException
import java.security.cert.X509Certificate
import java.util.Date

/**
 * One instance serves one WebNode of one tab. Every extension forward below checks that
 * mTab.curNode is still this node, so a client whose node is no longer on screen stops reaching
 * the extensions.
 */
class TabWebViewClient(
    private val mContext: Context,
    private val mTab: WebViewTab,
    private val node: WebNode
) : WebViewClient() {
    private val TAG = "TabWebViewClient"
    /**
     * Set once a file: page turns JavaScript off and never cleared afterwards, so from then on
     * each non-file page start turns JavaScript back on.
     */
    private var mHasDisabledJavascript: Boolean = false
    /**
     * SHA1 digests the user accepted through the dialog; later errors with one of these
     * certificates proceed without asking, for as long as this client lives.
     */
    private val mSslErrorConfirmedSHA1Set: HashSet<String> = hashSetOf()
    /**
     * Maps a certificate SHA1 whose dialog is still open to the handlers that arrived after it.
     * The handler that opened the dialog is not in the list, so a new entry starts empty.
     */
    private val mSslErrorPendingSha1Map: HashMap<String, ArrayList<SslErrorHandler>> = hashMapOf()
    private val EXTRA_BROWSER_FALLBACK_URL = "browser_fallback_url"
    private var mHttpAuthenticationDialog: AlertDialog? = null
    /**
     * Held from the moment the login dialog is built until a button or cancel resolves it; every
     * outcome resets this field and the dialog field together.
     */
    private var mHttpAuthHandler: HttpAuthHandler? = null

    fun destroy() {
    }

    /**
     * Extensions get the request first, but their return values are ignored, so they cannot veto
     * or replace the decision made by shouldOverrideUrlLoadingImpl. A null request counts as a
     * user gesture.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        if (null != request && TabController.isCurrentTab(mTab) && mTab.curNode == this@TabWebViewClient.node) {
            // extend hook
            for (ext in TabController.curWebViewClient) {
                ext.shouldOverrideUrlLoading(view, request)
            }
        }
        return shouldOverrideUrlLoadingImpl(
            view,
            request?.url.toString(),
            null != request && request.isRedirect,
            request?.hasGesture() ?: true
        )
    }

    /**
     * The string overload cannot tell redirects or gestures apart, so it always passes
     * not-redirect and touched-by-user.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, s: String?): Boolean {
        if (null != s && TabController.isCurrentTab(mTab) && mTab.curNode == this@TabWebViewClient.node) {
            // extend hook
            for (ext in TabController.curWebViewClient) {
                ext.shouldOverrideUrlLoading(view, s)
            }
        }
        return shouldOverrideUrlLoadingImpl(view, s, false, true)
    }

    private fun shouldOverrideUrlLoadingImpl(
        view: WebView?,
        s1: String?,
        isRedirect: Boolean,
        isTouchByUS: Boolean
    ): Boolean {
        // A null URL becomes empty. The empty string fails every scheme test below, so it goes
        // down the external-app path.
        val s = s1 ?: ""
        // URLs the WebView can load itself; anything else is handed to an external app
        if (
            UrlUtils.ACCEPTED_URI_SCHEMA.matcher(s).matches() ||
            s.startsWith("content:") ||
            s.startsWith("about") ||
            s.startsWith("chrome:") ||
            s.startsWith("chrome-native:")
        ) {
            // Only a user-initiated, non-redirect load of a URL other than the one already shown
            // is taken over. Example: a server redirect has isRedirect true, so handled is false
            // and the WebView follows it in place.
            val handled = !isRedirect && isTouchByUS && view?.url != s1
            if (handled && !mTab.isSingleTab) {
                // A node that is no longer current must not push loads into the tab, so the
                // WebView is left to handle the URL itself.
                if (mTab.curNode != this@TabWebViewClient.node) return false
                var extra: MutableMap<String, String>? = null
                // The page being left is sent as Referer, because the tab reloads the URL itself
                // instead of letting this WebView navigate.
                view?.url?.let { url ->
                    extra = hashMapOf<String, String>().apply {
                        put("Referer", url)
                    }
                }
                mTab.loadUrl(s, extra)
                return true
            } else {
                return false
            }
        } else if (startActivityForUrl(s) && !mTab.canGoBack() && TextUtils.equals(mTab.curUrl, s1)) {
            TabController.closeTab(mTab)
        }
        return true
    }

    /**
     * Opens the URL in an external app if one can handle it, otherwise loads its fallback URL.
     */
    private fun startActivityForUrl(s: String): Boolean {
        // parseUri throws on malformed intent URIs; such a URL is not opened.
        val intent = try {
            Intent.parseUri(s, Intent.URI_INTENT_SCHEME)
        } catch (e: URISyntaxException) {
            return false
        }
        // Links from web content may only reach activities that accept browsable intents
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        // Clearing the component and selector stops a page from naming an exact target; the
        // activity is found only by normal intent resolution.
        intent.component = null
        intent.selector = null
        // A magnet link of a multi-tab page becomes a torrent even when no other app handles it.
        if (!mTab.isSingleTab && s.startsWith("magnet:?") || isSpecializedHandlerAvailable(intent)) {
            if (mTab.isSingleTab) {
                // URI permission grant flags from the page are dropped; new-task flags are added
                // only when the page set none, so other flags from the URI are kept.
                intent.flags = intent.flags and (Intent.FLAG_GRANT_READ_URI_PERMISSION or
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION or
                    Intent.FLAG_GRANT_PREFIX_URI_PERMISSION).inv()
                // Checked after the grant flags are removed, so a URI that carried only grant
                // flags also gets the new-task flags.
                if (intent.flags == 0) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                }
                mContext.startActivity(intent)
            } else  if (s.startsWith("magnet:?")) {
                try {
                    // Needs mContext to be an Activity; the cast failure and any error from adding
                    // the task are swallowed, and the method still reports success.
                    AgencyUtils.addTorrentTask(mContext as Activity, s, "browser")
                } catch (e: Exception) {
                }
            } else {
                // In multi-tab mode a resolvable non-magnet URL is not launched directly; the user
                // confirms through a dialog first.
                DialogUtil.showOpenExternalProtocolAppDialog(mContext, s)
            }
            return true
        }

        // The browser_fallback_url extra is used only when no app was chosen above. Both outcomes
        // return false, so the caller will not close the tab when the fallback page is loaded
        // instead.
        val fallbackUrl = IntentUtil.safeGetStringExtra(intent,
            EXTRA_BROWSER_FALLBACK_URL
        )
        if (fallbackUrl != null && UrlUtils.isHttpOrHttps(fallbackUrl)) {
            mTab.loadUrl(fallbackUrl)
            return false
        }
        return false
    }

    /**
     * Returns whether there is a specialized handler available for the given [Intent].
     *
     * @param intent The [Intent] to check.
     */
    private fun isSpecializedHandlerAvailable(intent: Intent): Boolean {
        // resolveActivity returns null when no installed activity matches the intent, including
        // the BROWSABLE category added by the caller.
        return null != intent.resolveActivity(mContext.packageManager)
    }

    override fun doUpdateVisitedHistory(view: WebView?, s: String?, isReload: Boolean) {
        // indexOf must be greater than 0, so the marker has to come after at least one character
        // of the URL; the top controls call then uses fixed arguments.
        if (!TextUtils.isEmpty(s) && s!!.indexOf(".baidu.com/#") > 0) {
            view?.webViewExtension?.updateTopControlsState(
                3,
                1,
                true
            )
        }
        // The history entry is recorded on this client's node, even when the tab has since moved
        // on to another node.
        node.doUpdateVisitedHistory(s ?: "")
        val node = mTab.curNode as? WebNode
        // Forward entries are dropped only when the reporting WebView belongs to the tab's current
        // node, its history really changed and the update is not a reload; a reload keeps the
        // forward list.
        if (node != null && node.getWebView() == view && node.isWebHistoryChanged() && !isReload) {
            node.clearNext()
        }
        // A history update marks the load as finished, because single-page navigation can change
        // the URL without another page-finished callback.
        mTab.isLoading = false
        if (TabController.isCurrentTab(mTab) && mTab.curNode == this@TabWebViewClient.node) {
            // extend hook
            for (ext in TabController.curWebViewClient) {
                ext.doUpdateVisitedHistory(view, s, isReload)
            }
        }
        // When the video controls model claims the URL, the page's window.MediaSource is set to
        // null, so scripts on it see no MediaSource API.
        if (VideoControlsModel.shouldOverrideMediaControls(s ?: "", s ?: "", true)) {
            val nodeWebView = mTab.curNodeWebView
            nodeWebView?.evaluateJavascript("javascript:window.MediaSource = null", null)
        }
    }

    override fun onPageStarted(view: WebView?, s: String?, bitmap: Bitmap?) {
        // The node is told first, before the tab state below is reset for the new load.
        node.onPageStarted(s ?: "")

        if (null != view && null != s) {
            // Disable Javascript for file: pages and enable it again for other pages.
            if (s.startsWith("file://")) {
                // Only the WebView that reports the start is changed; the flag records that this
                // client turned JavaScript off.
                view.settings.javaScriptEnabled = false
                mHasDisabledJavascript = true
            } else if (mHasDisabledJavascript) {
                view.settings.javaScriptEnabled = true
            }
        }

        // Clears the previous page's error so that an error shown for the old load does not remain
        // on the new one.
        mTab.isLoading = true
        mTab.loadingUrl = s ?: ""
        mTab.errorMsg = ""
        mTab.errorCode = 0
        node.clearDescription()
        if (TabController.isCurrentTab(mTab) && mTab.curNode == this@TabWebViewClient.node) {
            // extend hook
            for (ext in TabController.curWebViewClient) {
                ext.onPageStarted(view, s, bitmap)
            }
        }
    }

    override fun onReceivedError(view: WebView?, errCode: Int, errMsg: String?, url: String?) {
        // The error is stored on the tab for every node and tab state; only the event and the
        // extension forward are filtered below.
        mTab.errorMsg = errMsg
        mTab.errorCode = errCode
        // 加载主页不让主页加载错误情况下弹出错误处理网页
        if (!BrowserUtil.isDefaultHomeUrl(url ?: "") && TabController.isCurrentTab(mTab) && mTab.curNode == this@TabWebViewClient.node) {
            // The event is not recorded for VPN error pages or any URL under DEFAULT_HOME_URL,
            // even when the URL is not the default home page itself.
            if (url != null && !UrlUtils.isVPNErrorUrl(url) && !url.startsWith(BrowserUtil.DEFAULT_HOME_URL)) {
                DottingUtil.onEvent(Global.getTopActivity() as Context?, "sdj_browser", "show", "404")
            }
            for (ext in TabController.curWebViewClient) {
                ext.onReceivedError(view, errCode, errMsg, url)
            }
        }
    }

    override fun onFormResubmission(view: WebView?, dontResend: Message, resend: Message?) {
        // A POST resubmission is always resent without asking the user; dontResend is never used.
        resend?.sendToTarget()
    }

    override fun onPageFinished(view: WebView?, s: String?) {
        node.onPageFinished(s ?: "")
        if ("about:blank" == s) {
            // about:blank can finish without a matching start, so the start work runs first to
            // reset the loading URL and error state; isLoading is then cleared by the next line.
            onPageStarted(view, s, null)
        }
        mTab.isLoading = false
        if (TabController.isCurrentTab(mTab)) {
            if (mTab.curNode == this@TabWebViewClient.node) {
                // extend hook
                for (ext in TabController.curWebViewClient) {
                    ext.onPageFinished(view, s)
                }
            }
        } else if (!BrowserUtil.isDefaultHomeUrl(s ?: "")) {
            // A page that finishes loading in a background tab is paused right away, unless it is
            // the default home page.
            mTab.callOnPause()
        }
    }

    override fun onReceivedHttpAuthRequest(
        view: WebView?,
        handler: HttpAuthHandler,
        host: String?,
        realm: String?
    ) {
        var username: String? = null
        var password: String? = null

        val httpAuthUsernamePassword =
            if (handler.useHttpAuthUsernamePassword() && view != null) {
                view.getHttpAuthUsernamePassword(
                    host,
                    realm
                )
            } else {
                null
            }
        // Stored credentials are used only when the WebView returns exactly a username and a
        // password, and both are non-null.
        if (httpAuthUsernamePassword != null && httpAuthUsernamePassword.size == 2) {
            // Use the stored credentials if there are any
            username = httpAuthUsernamePassword[0]
            password = httpAuthUsernamePassword[1]
        }
        if (username != null && password != null) {
            handler.proceed(username, password)
        } else {
            // The login dialog appears only for the visible tab, or a single-tab browser, showing
            // this node; any other request is cancelled so the load does not hang. The cast
            // requires the WebView to be a CustomWebView.
            if ((TabController.isCurrentTab(mTab) || mTab.isSingleTab) && mTab.curNode == this@TabWebViewClient.node) {
                showHttpAuthentication(handler, host, realm, null, null, null, 0, view as CustomWebView)
            } else {
                handler.cancel()
            }
        }
    }

    override fun shouldInterceptRequest(view: WebView?, s: String?): WebResourceResponse? {
        if (TabController.isCurrentTab(mTab) && mTab.curNode == this@TabWebViewClient.node) {
            // extend hook
            for (ext in TabController.curWebViewClient) {
                ext.shouldInterceptRequest(
                    view,
                    s
                )
            }
        }
        // The extensions only observe requests; the response always comes from the base client, so
        // interception here cannot change what loads.
        return super.shouldInterceptRequest(view, s)
    }

    override fun shouldInterceptRequest(
        view: WebView?,
        webResourceRequest: WebResourceRequest?
    ): WebResourceResponse? {
        if (TabController.isCurrentTab(mTab) && mTab.curNode == this@TabWebViewClient.node) {
            // extend hook
            for (ext in TabController.curWebViewClient) {
                ext.shouldInterceptRequest(
                    view,
                    webResourceRequest
                )
            }
        }
        return super.shouldInterceptRequest(view, webResourceRequest)
    }

    override fun onScaleChanged(view: WebView?, oldScale: Float, newScale: Float) {
        if (TabController.isCurrentTab(mTab) && mTab.curNode == this@TabWebViewClient.node) {
            // extend hook
            for (ext in TabController.curWebViewClient) {
                ext.onScaleChanged(view, oldScale, newScale)
            }
        }
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        if (handler == null) {
            return
        }
        try {
            // Without a digest the error cannot be tracked per certificate, so the load is refused
            // without any dialog.
            val sha1 = getSslCertificateSHA1(error?.certificate) ?: run {
                handler.cancel()
                return
            }
            DottingUtil.onEvent(mContext, "SSL_ERROR")
            // An empty digest skips both the accepted set and the queue, so every such error opens
            // its own dialog.
            if (!StringUtil.isEmpty(sha1)) {
                if (mSslErrorConfirmedSHA1Set.contains(sha1)) {
                    handler.proceed()
                    return
                }
                // If the previous website certificate is wrong and unprocessed,
                // the current callback is suspended and processed together.
                var list = mSslErrorPendingSha1Map.get(sha1)
                // A dialog for this certificate is already open; this handler waits in the list
                // until that dialog resolves it.
                if (null != list) {
                    list.add(handler)
                    return
                }
                // The empty list marks this SHA1 as having an open dialog, so the next error for
                // it is queued instead of opening another one. Example: three requests failing on
                // one certificate produce one dialog and two queued handlers.
                list = ArrayList(1)
                mSslErrorPendingSha1Map[sha1] = list
            }
            showSslErrorConfirmDialog(view, handler, error, sha1)
        } catch (e: Exception) {
            BLog.e(TAG, "webviewtab.onReceivedSslError have error", e)
        }
    }

    private fun getSslCertificateSHA1(certificate: SslCertificate?): String? {
        try {
            // Reads the platform's private X509 field and calls its private static digest helper
            // through reflection. If either is missing or inaccessible, the exception is caught
            // and null is returned, which makes the caller cancel the load.
            val xcvField = SslCertificate::class.java.getDeclaredField("mX509Certificate")
            xcvField.isAccessible = true
            val x509Certificate = xcvField[certificate]
            if (x509Certificate is X509Certificate) {
                val getDigest = SslCertificate::class.java.getDeclaredMethod("getDigest", X509Certificate::class.java, String::class.java)
                getDigest.isAccessible = true
                // The receiver is null because getDigest is static; any result that is not a
                // String is treated as missing.
                val sha1 = getDigest.invoke(null, x509Certificate, "SHA1")
                if (null != sha1 && sha1 is String) {
                    return sha1
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    private fun showSslErrorConfirmDialog(
        view: WebView?,
        handler: SslErrorHandler,
        error: SslError?,
        sha1: String
    ) {
        try {
            var title = ""
            if (null != error) {
                // Each later match overwrites the earlier one, so only one reason becomes the
                // title. Example: an error that is both untrusted and expired gets the expired
                // text; not-yet-valid ranks above all others.
                var flag = 0
                if (error.hasError(SslError.SSL_UNTRUSTED)) flag = com.syrenor.videoplayer.R.string.ssl_untrusted
                if (error.hasError(SslError.SSL_IDMISMATCH)) flag = com.syrenor.videoplayer.R.string.ssl_mismatch
                if (error.hasError(SslError.SSL_EXPIRED) || error.hasError(SslError.SSL_DATE_INVALID)) flag =
                    com.syrenor.videoplayer.R.string.ssl_expired
                if (error.hasError(SslError.SSL_NOTYETVALID)) flag = com.syrenor.videoplayer.R.string.ssl_not_yet_valid
                if (0 != flag) title = mContext.resources.getString(flag)
            }
            val dialog = CustomDialog(mContext)
            dialog.setTitle(title)
            dialog.setPositiveButton(com.syrenor.videoplayer.R.string.ssl_continue) { dialog1, _ ->
                handler.proceed()
                // The queued handlers for the same certificate follow the user's choice, and the
                // SHA1 is remembered after that.
                processSslErrorPendingHandlers(sha1, true)
                if (!StringUtil.isEmpty(sha1)) mSslErrorConfirmedSHA1Set.add(sha1)
                dialog1?.dismiss()
            }
            dialog.setNeutralButton(com.syrenor.videoplayer.R.string.view_certificate) {
                // Viewing the certificate leaves the handler and the queue unresolved; that
                // dialog's OK button reopens this one, so the choice is still made here.
                showSSLCertificateOnError(view, handler, error, sha1)
                dismiss()
            }
            dialog.setNegativeButton(com.syrenor.videoplayer.R.string.cancel) { dialog1, _ ->
                handler.cancel()
                processSslErrorPendingHandlers(sha1, false)
                dialog1?.dismiss()
            }
            // Back or outside-touch counts as a refusal, the same as the cancel button.
            dialog.setOnCancelListener { dialog1 ->
                handler.cancel()
                processSslErrorPendingHandlers(sha1, false)
                dialog1?.dismiss()
            }
            dialog.showOnce("SslErrorConfirmDialog")
        } catch (e: Exception) {
            BLog.e(TAG, "webviewtab.onReceivedSslError have error", e)
        }
    }

    private fun processSslErrorPendingHandlers(sha1: String, isOk: Boolean) {
        // Removing the entry before resolving reopens the SHA1 to a fresh dialog on the next
        // error, unless it was added to the accepted set.
        val list = mSslErrorPendingSha1Map.remove(sha1)
        if (null != list) {
            for (handler in list) {
                if (isOk) {
                    handler.proceed()
                } else {
                    handler.cancel()
                }
            }
        }
    }

    private fun showSSLCertificateOnError(
        view: WebView?,
        handler: SslErrorHandler,
        error: SslError?,
        sha1: String
    ) {
        try {
            val certificateView = inflateCertificateView(error?.certificate)
            if (null == certificateView) {
                // Without a certificate no dialog is shown; the queued handlers for this SHA1 are
                // cancelled and the method returns.
                processSslErrorPendingHandlers(sha1, false)
                return
            }
            val inflater = LayoutInflater.from(mContext)
            val placeholder = certificateView.findViewById<View>(com.download.ytb.start.R.id.placeholder) as LinearLayout
            if (null != error) {
                // Unlike the confirm dialog's single title, every matching error type adds its own
                // warning row, so several rows can appear together.
                var subTitle: View
                if (error.hasError(SslError.SSL_UNTRUSTED)) {
                    subTitle = (inflater.inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.ssl_warning, placeholder, false) as LinearLayout).also { placeholder.addView(it) }
                    subTitle = subTitle.findViewById(com.download.ytb.start.R.id.warning)
                    (subTitle as TextView).setText(com.syrenor.videoplayer.R.string.ssl_untrusted)
                }
                if (error.hasError(SslError.SSL_IDMISMATCH)) {
                    subTitle = (inflater.inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.ssl_warning, placeholder, false) as LinearLayout).also { placeholder.addView(it) }
                    subTitle = subTitle.findViewById(com.download.ytb.start.R.id.warning)
                    (subTitle as TextView).setText(com.syrenor.videoplayer.R.string.ssl_mismatch)
                }
                if (error.hasError(SslError.SSL_EXPIRED) || error.hasError(SslError.SSL_DATE_INVALID)) {
                    subTitle = (inflater.inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.ssl_warning, placeholder, false) as LinearLayout).also { placeholder.addView(it) }
                    subTitle = subTitle.findViewById(com.download.ytb.start.R.id.warning)
                    (subTitle as TextView).setText(com.syrenor.videoplayer.R.string.ssl_expired)
                }
                if (error.hasError(SslError.SSL_NOTYETVALID)) {
                    subTitle = (inflater.inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.ssl_warning, placeholder, false) as LinearLayout).also { placeholder.addView(it) }
                    subTitle = subTitle.findViewById(com.download.ytb.start.R.id.warning)
                    (subTitle as TextView).setText(com.syrenor.videoplayer.R.string.ssl_not_yet_valid)
                }
            }
            val dialog = CustomDialog(mContext)
            dialog.setTitle(com.syrenor.videoplayer.R.string.ssl_certificate)
            // The certificate content is given a fixed height of 180 dp, whatever the screen size.
            dialog.addContentView(certificateView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                DensityUtil.dip2px(mContext, 180f)
            ))
            dialog.setPositiveButton(com.syrenor.videoplayer.R.string.ok) {
                // Returns to the confirm dialog with the same handler and SHA1, so the queued
                // handlers stay pending until a choice is made there.
                showSslErrorConfirmDialog(view, handler, error, sha1)
                dialog.dismiss()
            }
            dialog.setOnCancelListener {
                handler.cancel()
                processSslErrorPendingHandlers(sha1, false)
                dialog.dismiss()
            }
            dialog.showOnce("SSLCertificateOnError_Dialog")
        } catch (e: Exception) {
            BLog.e(TAG, "webviewtab.onReceivedSslError have error", e)
        }
    }

    private fun inflateCertificateView(certificate: SslCertificate?): View? {
        if (certificate == null) {
            return null
        }
        // Inflated without a parent; the caller attaches it to the dialog with its own layout
        // parameters.
        val certificateView = LayoutInflater.from(mContext).inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.ssl_certificate, null)

        var issuedTo = certificate.issuedTo
        // Subject fields are filled only when the certificate has a subject name; otherwise the
        // layout keeps its defaults.
        if (issuedTo != null) {
            var s = issuedTo.cName
            (certificateView.findViewById<View>(com.download.ytb.start.R.id.to_common) as TextView).text = s
            s = issuedTo.oName
            (certificateView.findViewById<View>(com.download.ytb.start.R.id.to_org) as TextView).text = s
            s = issuedTo.uName
            (certificateView.findViewById<View>(com.download.ytb.start.R.id.to_org_unit) as TextView).text = s
        }

        val issuedBy = certificate.issuedBy
        if (issuedBy != null) {
            var s = issuedBy.cName
            (certificateView.findViewById<View>(com.download.ytb.start.R.id.by_common) as TextView).text = s
            s = issuedBy.oName
            (certificateView.findViewById<View>(com.download.ytb.start.R.id.by_org) as TextView).text = s
            s = issuedBy.uName
            (certificateView.findViewById<View>(com.download.ytb.start.R.id.by_org_unit) as TextView).text = s
        }

        var s = ""

        var date = certificate.validNotBeforeDate
        // A missing validity date shows as an empty string rather than leaving the layout's
        // default text.
        s = formatCertificateDate(date)
        (certificateView.findViewById<View>(com.download.ytb.start.R.id.issued_on) as TextView).text = s

        date = certificate.validNotAfterDate
        s = formatCertificateDate(date)
        (certificateView.findViewById<View>(com.download.ytb.start.R.id.expires_on) as TextView).text = s

        return certificateView
    }

    private fun formatCertificateDate(certificateDate: Date?): String {
        var formattedDate = ""
        if (certificateDate != null) {
            // Uses the device's locale-dependent short date format, so only the date is shown,
            // without a time.
            formattedDate = DateFormat.getDateFormat(mContext).format(certificateDate) ?: ""
        }
        return formattedDate
    }

    private fun showHttpAuthentication(
        handler: HttpAuthHandler,
        host: String?,
        realm: String?,
        title: String?,
        login: String?,
        password: String?,
        focusId: Int,
        view: CustomWebView?
    ) {
        val layout = LayoutInflater.from(mContext).inflate(browser.privatebrowser.webbrowser.videodownloader.R.layout.http_authentication, null)
        if (login != null) (layout.findViewById<View>(com.download.ytb.start.R.id.username_edit) as EditText).setText(login)
        if (password != null) (layout.findViewById<View>(com.download.ytb.start.R.id.password_edit) as EditText).setText(password)
        // When no title is given, host and realm must both be non-null; they replace the %s1 and
        // %s2 placeholders in the sign-in template.
        var dialogTitle = title ?: run {
            var format = mContext.resources.getString(com.syrenor.videoplayer.R.string.sign_in_to)
            format = format.replace("%s1", host!!)
            format.replace("%s2", realm!!)
        }
        mHttpAuthHandler = handler
        val dialog = AlertDialog.Builder(mContext)
            .setTitle(dialogTitle)
            .setIcon(android.R.drawable.ic_dialog_alert).setView(layout)
            .setPositiveButton(com.syrenor.videoplayer.R.string.action) { _, _ ->
                val name = (layout.findViewById<View>(com.download.ytb.start.R.id.username_edit) as EditText).text.toString()
                val pass = (layout.findViewById<View>(com.download.ytb.start.R.id.password_edit) as EditText).text.toString()
                // Credentials are saved on the WebView only when MainPreference.tracing is on;
                // they are still sent to the server either way.
                if (view != null && MainPreference.tracing) {
                    view.setHttpAuthUsernamePassword(host, realm, name, pass)
                }
                handler.proceed(name, pass)
                mHttpAuthenticationDialog = null
                mHttpAuthHandler = null
            }
            .setNegativeButton(com.syrenor.videoplayer.R.string.cancel) { _, _ ->
                handler.cancel()
                mHttpAuthenticationDialog = null
                mHttpAuthHandler = null
            }.setOnCancelListener {
                handler.cancel()
                mHttpAuthenticationDialog = null
                mHttpAuthHandler = null
            }.create()
        // Make the IME appear when the dialog is displayed if applicable.
        dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        dialog.show()
        // A non-zero focusId is looked up in the dialog window; otherwise the username field takes
        // focus so the keyboard opens on it.
        if (focusId != 0) {
            dialog.findViewById<View>(focusId).requestFocus()
        } else {
            layout.findViewById<View>(com.download.ytb.start.R.id.username_edit).requestFocus()
        }
        // The reference is stored only after show(), and each button and the cancel listener clear
        // it again.
        mHttpAuthenticationDialog = dialog
    }
}
