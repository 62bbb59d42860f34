/*
 * Connects the web engine's page callbacks for one WebNode of one WebViewTab to the browser UI.
 * Most page events are passed on to every client in TabController.curWebChromeClient, but only
 * while this tab is current and its current node is this node. Title and icon events also update
 * visit history, and opening or closing windows is handed to TabController. JavaScript alert,
 * confirm and prompt appear as CustomDialogs on the UI thread, with a per-host choice to stop
 * repeats. File uploads open a system chooser with capture entries and keep the page's callback in
 * a field until a result arrives through ActivityObservable observers, which are registered at
 * construction and removed by destroy().
 */
package com.syrenor.spn.tab

import android.Manifest.permission.CAMERA
import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.syrenor.base.crypto.FileUtil
import com.syrenor.base.util.PackageUtils
import com.syrenor.spn.BrowserUtil
import com.syrenor.spn.UrlUtils
import com.syrenor.spn.workOnUi
import com.syrenor.spn.activity.ActivityObservable
import com.syrenor.spn.history.HistoryManager
import com.syrenor.spn.ui.CustomDialog
import com.syrenor.spn.ui.ToastUtil
import com.syrenor.spn.utils.FileProviderUriHelper
import com.sysatro.busy.Lifecycle
import com.sysatro.call.lifecycle
import com.sysatro.call.mainThread
import com.sysatro.observer.Observer
import com.tx.webkit.GeolocationPermissions
import com.tx.webkit.JsPromptResult
import com.tx.webkit.JsResult
import com.tx.webkit.URLUtil
import com.tx.webkit.ValueCallback
import com.tx.webkit.WebChromeClient
import com.tx.webkit.WebStorage
import com.tx.webkit.WebView
import java.io.File
import java.net.MalformedURLException
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

/**
 * One instance serves one node of one tab. mContext is cast to Activity whenever a chooser or
 * permission request starts, and JS dialogs are cancelled when it is not an Activity.
 */
class TabWebChromeClient(
    private val mContext: Context,
    private val mTab: WebViewTab,
    private val node: WebNode
) : WebChromeClient() {
    /**
     * Kept so destroy() can unregister the permission-result observer that addObserver registered.
     */
    private var mRequestPermissions: Observer<ActivityObservable.RequestPermissionsResult, Unit>? = null
    /**
     * Kept so destroy() can unregister the activity-result observer.
     */
    private var mActivityResult: Observer<ActivityObservable.ActivityResult, Unit>? = null
    /**
     * Output Uri given to the camera by onShowPicIntent. It is the upload result when the
     * request-code-2 chooser returns OK without a data Uri.
     */
    private var mCameraPhotoPathUri: Uri? = null
    /**
     * Pending single-Uri callback from the legacy openFileChooser path (request code 1). While it
     * is set, further legacy requests are dropped.
     */
    private var mUploadMessage: ValueCallback<Uri?>? = null
    /**
     * Pending callback from onShowFileChooser (request code 2). It is answered and cleared on a
     * result, on camera denial, when a newer request replaces it, or in destroy().
     */
    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Accept types saved while the camera permission request is outstanding, so
     * requestPermissionsResult can open the same chooser.
     */
    private var mFileChooserAcceptType: String? = ""
    /**
     * JPEG path set by createCameraIntent. It is read only for a request-code-1 result that has no
     * data, and cleared after that result.
     */
    private var mCameraFilePath: String? = null

    //<host, true if dialog should not be shown again>
    private val mJsDialogRepeatTips = HashMap<String, Boolean>()

    /**
     * Observers are registered once per instance, and destroy() removes them.
     */
    init {
        addObserver()
    }

    private fun addObserver() {
        // Permission results arrive for the whole activity. An instance acts on one only when its
        // node is the one in front of the current tab, or when the tab is a single tab.
        val obV: Observer<ActivityObservable.RequestPermissionsResult, Unit> =
            Observer<ActivityObservable.RequestPermissionsResult, Unit> { flow, t ->
                if ((TabController.isCurrentTab(mTab) && mTab.curNode == node) || mTab.isSingleTab) {
                    requestPermissionsResult(t.requestCode, t.permissions, t.grantResults)
                }
            }.mainThread().lifecycle(Lifecycle().with(mContext))
        ActivityObservable.addObserver(obV)
        mRequestPermissions = obV

        // Activity results use the same filter, so the instance in front receives the chooser
        // result and answers its stored callback.
        val obV1: Observer<ActivityObservable.ActivityResult, Unit> =
            Observer<ActivityObservable.ActivityResult, Unit> { flow, t ->
                if ((TabController.isCurrentTab(mTab) && mTab.curNode == node) || mTab.isSingleTab) {
                    activityResult(t.requestCode, t.resultCode, t.data)
                }
            }.mainThread().lifecycle(Lifecycle().with(mContext))
        ActivityObservable.addObserver(obV1)
        mActivityResult = obV1
    }

    override fun onExceededDatabaseQuota(
        url: String?, databaseIdentifier: String?,
        currentQuota: Long, estimatedSize: Long,
        totalUsedQuota: Long, quotaUpdater: WebStorage.QuotaUpdater
    ) {
        // Forwarding happens only while this tab is current and shows this node, so background
        // nodes do not drive the shared UI clients. The same guard recurs in the other forwarding
        // callbacks.
        if (TabController.isCurrentTab(mTab) && mTab.curNode == node) {
            for (client: WebChromeClient in TabController.curWebChromeClient) {
                client.onExceededDatabaseQuota(
                    url, databaseIdentifier, currentQuota,
                    estimatedSize, totalUsedQuota, quotaUpdater
                )
            }
        }
        // The quota is raised whether or not this node is current. For example, an estimatedSize
        // of 5 MB grants 10 MB.
        quotaUpdater.updateQuota(2 * estimatedSize) // double the necessary space
    }

    override fun onProgressChanged(view: WebView?, newProgress: Int) {
        if (TabController.isCurrentTab(mTab) && mTab.curNode == node) {
            for (client: WebChromeClient in TabController.curWebChromeClient) {
                client.onProgressChanged(view, newProgress)
            }
        }
    }

    override fun onReceivedTitle(view: WebView?, title: String?) {
        if (TabController.isCurrentTab(mTab) && mTab.curNode == node) {
            for (client: WebChromeClient in TabController.curWebChromeClient) {
                client.onReceivedTitle(view, title)
            }
        }
        // History is updated even for background nodes. Pages with no URL and content: URIs are
        // skipped, and only non-empty titles of pages other than the default home URL are
        // recorded.
        if (view?.url == null) {
            return
        }
        val uri: Uri = Uri.parse(view?.url)
        if ("content" == uri.scheme) {
            return
        }
        if (title?.isEmpty()?.not() == true && !BrowserUtil.isDefaultHomeUrl(view?.url)) {
            HistoryManager.updateVisitedHistory(view?.url, title, null)
        }
    }

    override fun onCreateWindow(
        view: WebView?, isDialog: Boolean,
        isUserGesture: Boolean, resultMsg: Message?
    ): Boolean {
        // Only user-initiated popups from the visible node get a new window through TabController.
        // Every other request falls back to the base handling.
        if (isUserGesture) {
            if (TabController.isCurrentTab(mTab) && mTab.curNode == node) {
                return TabController.createWindow(mTab, resultMsg)
            }
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg)
    }

    /**
     * A close request from any node closes the whole tab.
     */
    override fun onCloseWindow(window: WebView?) {
        TabController.closeTab(mTab)
    }

    override fun onReceivedIcon(view: WebView?, bitmap: Bitmap?) {
        // Icons are ignored when this node is no longer the tab's current node. Bitmaps 1 pixel
        // wide or high, and the default home page, do not update history.
        if (mTab.curNode != node) return
        if (bitmap != null
            && !BrowserUtil.isDefaultHomeUrl(view?.originalUrl)
            && bitmap.width > 1 && bitmap.height > 1
        ) {
            // The icon is stored with the tab's current title, not a title carried by this
            // callback.
            HistoryManager.updateVisitedHistory(view?.url, mTab.curTitle, bitmap)
        }
    }

    override fun openFileChooser(uploadMsg: ValueCallback<Uri?>, acceptType: String?, capture: String?) {
        // The chooser's result answers the callback in activityResult. Requests from background
        // nodes are answered with null so the page's file input is not left pending.
        if ((TabController.isCurrentTab(mTab) || mTab.isSingleTab) && mTab.curNode == node) {
            openFileChooser(uploadMsg, if (acceptType != null) acceptType else "")
        } else {
            uploadMsg.onReceiveValue(null)
        }
    }

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?
    ): Boolean {
        var acceptType = "*/*"
        val ppt = StringBuffer()
        if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null) {
            for (i in fileChooserParams.getAcceptTypes().indices) {
                if (TextUtils.isEmpty(fileChooserParams.getAcceptTypes().get(i))) continue
                if (ppt.length > 0) ppt.append(";")
                ppt.append(fileChooserParams.getAcceptTypes().get(i))
            }
        }
        if (ppt.length != 0) {
            acceptType = ppt.toString()
            if (!acceptType.contains("/")) {
                acceptType = "*/*"
            }
        }
        // The visible node, or any node of a single tab, opens the chooser and returns true. Any
        // other node answers null at once and returns false.
        if (TabController.isCurrentTab(mTab) && mTab.curNode == node) {
            return onShowFileChooser(filePathCallback, acceptType)
        } else if (mTab.isSingleTab) {
            return onShowFileChooser(filePathCallback, acceptType)
        } else {
            filePathCallback!!.onReceiveValue(null)
        }
        return false
    }

    /**
     * Clients are notified first, then the base implementation runs as well.
     */
    override fun onShowCustomView(view: View?, requestedOrientation: Int, callback: WebChromeClient.CustomViewCallback?) {
        if (TabController.isCurrentTab(mTab) && mTab.curNode == node) {
            for (client: WebChromeClient in TabController.curWebChromeClient) {
                client.onShowCustomView(view, requestedOrientation, callback)
            }
        }
        super.onShowCustomView(view, requestedOrientation, callback)
    }

    override fun onShowCustomView(view: View?, callback: WebChromeClient.CustomViewCallback?) {
        if (TabController.isCurrentTab(mTab) && mTab.curNode == node) {
            for (client: WebChromeClient in TabController.curWebChromeClient) {
                client.onShowCustomView(view, callback)
            }
        }
        super.onShowCustomView(view, callback)
    }

    override fun onHideCustomView() {
        if (TabController.isCurrentTab(mTab) && mTab.curNode == node) {
            for (client: WebChromeClient in TabController.curWebChromeClient) {
                client.onHideCustomView()
            }
        }
        super.onHideCustomView()
    }

    /**
     * Geolocation prompts from background nodes are neither forwarded nor answered here.
     */
    override fun onGeolocationPermissionsShowPrompt(
        origin: String?,
        callback: GeolocationPermissions.Callback?
    ) {
        if (TabController.isCurrentTab(mTab) && mTab.curNode == node) {
            for (client: WebChromeClient in TabController.curWebChromeClient) {
                client.onGeolocationPermissionsShowPrompt(origin, callback)
            }
        }
    }

    override fun onGeolocationPermissionsHidePrompt() {
        if (TabController.isCurrentTab(mTab) && mTab.curNode == node) {
            for (client: WebChromeClient in TabController.curWebChromeClient) {
                client.onGeolocationPermissionsHidePrompt()
            }
        }
    }

    override fun onConsoleMessage(message: String?, lineNumber: Int, sourceID: String?) {
        // Empty messages are dropped. Log interceptors then see every message, visible node or
        // not, in list order until one returns true.
        if (TextUtils.isEmpty(message)) return
        if (TabController.isCurrentTab(mTab) && mTab.curNode == node) {
            for (client: WebChromeClient in TabController.curWebChromeClient) {
                client.onConsoleMessage(message, lineNumber, sourceID)
            }
        }
        for (interceptorClient in mTab.logInterceptorList) {
            if (interceptorClient.onConsoleMessage(0, message, lineNumber, sourceID)) {
                break
            }
        }
    }

    override fun getDefaultVideoPoster(): Bitmap {
        // A 1x1 bitmap built from a single zero ARGB pixel, so the poster is fully transparent.
        return Bitmap.createBitmap(intArrayOf(0), 1, 1, Bitmap.Config.ARGB_8888)
    }

    override fun getVideoLoadingProgressView(): View? {
        // Clients are called, but their views are discarded, and null is always returned.
        if (TabController.isCurrentTab(mTab) && mTab.curNode == node) {
            for (client: WebChromeClient in TabController.curWebChromeClient) {
                client.getVideoLoadingProgressView()
            }
        }
        return null
    }

    override fun onJsAlert(view: WebView?, url: String?, message: String?,result: JsResult?): Boolean {
        // Returning true tells the engine the dialog is handled. The JsResult is settled later by
        // jsHandler on the UI thread, where 112, 113 and 114 select alert, confirm and prompt.
        workOnUi(0L, Runnable {
            jsHandler(112, message, url, null, result)
        })
        return true
    }

    override fun onJsConfirm(view: WebView?, url: String?, message: String?,result: JsResult?): Boolean {
        workOnUi(0L, Runnable {
            jsHandler(113, message, url, null,result)
        })
        return true
    }

    override fun onJsPrompt(view: WebView?, url: String?,
                            message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
        workOnUi(0L, Runnable {
            jsHandler(114, message, url, defaultValue, result)
        })
        return true
    }

    //////////// FileChooser Button
    private fun requestPermissionsResult(requestCode: Int, permissions: Array<out String>?, grantResults: IntArray?) {
        if (permissions != null && grantResults != null &&
            requestCode == 200
        ) {
            if (grantResults.isEmpty() || grantResults.get(0) == PERMISSION_GRANTED) {
                showFileIntent(
                    if (TextUtils.isEmpty(mFileChooserAcceptType))  "*/*" else mFileChooserAcceptType)
            } else {
                ToastUtil.show(mContext, "为了拍摄照片，请允许访问相机")
                // On denial the page's pending callback is answered with null so its file input is
                // released.
                mFilePathCallback?.onReceiveValue(null)
                mFilePathCallback = null
            }
        }
    }

    private fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 2 comes from showFileIntent and answers the array callback. Request code 1
        // comes from openFileChooser and answers the single-Uri callback.
        if (requestCode == 2) {
            if (mFilePathCallback == null) {
                return
            }
            // Stays null for cancelled or failed results, which tells the page that nothing was
            // chosen.
            var results: Array<Uri>? = null
            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPathUri != null) {
                        results = arrayOf(mCameraPhotoPathUri!!)
                    }
                } else {
                    val dataUri: Uri? = data.data
                    if (dataUri != null) {
                        results = arrayOf(dataUri)
                    } else {
                        if (mCameraPhotoPathUri != null) {
                            results = arrayOf(mCameraPhotoPathUri!!)
                        }
                    }
                }
            }
            mFilePathCallback?.onReceiveValue(results)
            // Cleared after answering so the same callback is not answered twice.
            mFilePathCallback = null
        } else if (requestCode == 1) {
            // The camera file path is set only by createCameraIntent; a chooser opened through
            // onShowPicIntent has none, and its picked file is still answered below.
            if (mUploadMessage == null) {
                return
            }

            // An OK result that has data but no data Uri yields null, because the camera file is
            // used only when data itself is null.
            var result: Uri? = if (data != null && resultCode == Activity.RESULT_OK)
                data.data else null
            if (mCameraFilePath != null && result == null && data == null && resultCode == Activity.RESULT_OK) {
                val cameraFile = File(mCameraFilePath!!)
                // If the camera file was not written, the result stays null.
                if (cameraFile.exists()) {
                    result = Uri.fromFile(cameraFile)
                    // Broadcast to the media scanner that we have a new photo
                    // so it will be added into the gallery for the user.
                    mContext.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result))
                }
            }

            mUploadMessage?.onReceiveValue(result)
            mUploadMessage = null
            mCameraFilePath = null
        }
    }

    private fun openFileChooser(uploadMsg: ValueCallback<Uri?>, acceptType: String) {
        // Only one legacy request is tracked. A new uploadMsg is not stored while an earlier one
        // is pending.
        if (mUploadMessage != null) {
            return
        }
        mUploadMessage = uploadMsg
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.type = if (TextUtils.isEmpty(acceptType) || !acceptType.contains("/")) "*/*" else acceptType
        // file browser
        var chooser: Intent

        // The entries depend on whether that package is installed. With it, the chooser offers a
        // photo entry from onShowPicIntent plus video. Without it, the photo entry comes from
        // createCameraIntent, plus video and sound recording.
        if (PackageUtils.isPackageInstalled(mContext, "com.android.soundrecorder")) {
            val takePhoto = onShowPicIntent()
            chooser = if (takePhoto != null) {
                createChooserIntent(takePhoto, createCamcorderIntent())
            } else {
                createChooserIntent(createCamcorderIntent())
            }
        } else {
            val takePhoto = createCameraIntent()
            chooser = if (takePhoto != null) {
                createChooserIntent(
                    takePhoto, createCamcorderIntent(),
                    createSoundRecorderIntent()
                )
            } else {
                createChooserIntent(createCamcorderIntent(), createSoundRecorderIntent())
            }
        }
        // The GET_CONTENT intent is the chooser's main target, with the capture intents as extra
        // entries. Request code 1 sends the result to the mUploadMessage branch of activityResult.
        chooser.putExtra(Intent.EXTRA_INTENT, i)
        (mContext as Activity).startActivityForResult(chooser, 1)
    }

    private fun showFileIntent(acceptType: String?) {
        val i = Intent(Intent.ACTION_GET_CONTENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        // An intent holds one type, so several accepted types go in EXTRA_MIME_TYPES under "*/*".
        if (acceptType != null && acceptType.contains(";")) {
            i.type = "*/*"
            i.putExtra(Intent.EXTRA_MIME_TYPES, acceptType.split(";").toTypedArray())
        } else {
            i.type = acceptType
        }
        // Create the chooser intent
        var chooser: Intent?
        if (PackageUtils.isPackageInstalled(mContext, "com.android.soundrecorder")) {
            val takePhoto = onShowPicIntent()
            chooser = if (takePhoto != null) {
                createChooserIntent(takePhoto, createCamcorderIntent())
            } else {
                createChooserIntent(createCamcorderIntent())
            }
        } else {
            val takePhoto = onShowPicIntent()
            chooser = if (takePhoto != null) {
                createChooserIntent(
                    takePhoto, createCamcorderIntent(),
                    createSoundRecorderIntent()
                )
            } else {
                createChooserIntent(createCamcorderIntent(), createSoundRecorderIntent())
            }
        }
        // Request code 2 sends the result to the mFilePathCallback branch of activityResult.
        chooser!!.putExtra(Intent.EXTRA_INTENT, i)
        (mContext as Activity).startActivityForResult(chooser, 2)

    }

    private fun createChooserIntent(vararg intents: Intent): Intent {
        val chooser = Intent(Intent.ACTION_CHOOSER)
        // These intents are listed as extra entries beside the EXTRA_INTENT target that the caller
        // adds afterwards.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents)
        chooser.putExtra(
            Intent.EXTRA_TITLE,
            mContext.resources.getString(com.syrenor.videoplayer.R.string.choose_upload)
        )
        return chooser
    }

    /**
     * Builds a still-capture intent that writes to DCIM/browser-photos/<current millis>.jpg in
     * shared storage. Any exception while building it returns null, so the caller builds the
     * chooser without a photo entry.
     */
    private fun createCameraIntent(): Intent? {
        var takePictureIntent: Intent?
        try {
            takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            val externalDataDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM)
            val cameraDataDir = externalDataDir.absolutePath + File.separator + "browser-photos"
            val file = File(cameraDataDir)
            if (!file.exists()) {
                file.mkdirs()
            }
            val mCameraFilePathUri = file.absolutePath + File.separator + System.currentTimeMillis()
            mCameraFilePath = "$mCameraFilePathUri.jpg"
            takePictureIntent.putExtra(
                MediaStore.EXTRA_OUTPUT,
                FileProviderUriHelper.getInstance(mContext)
                    .getUriForFileWithIntent(mCameraFilePath!!, takePictureIntent, false)
            )
        } catch (e: Exception) {
            takePictureIntent = null
            e.printStackTrace()
        }
        return takePictureIntent
    }

    private fun createCamcorderIntent(): Intent {
        return Intent(MediaStore.ACTION_VIDEO_CAPTURE)
    }

    private fun createSoundRecorderIntent(): Intent {
        return Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)
    }

    private fun onShowPicIntent(): Intent? {
        // The output Uri is attached only when a camera activity resolves; if none does, the plain
        // intent is returned. It becomes null only when preparing the output throws.
        var takePictureIntent: Intent? = Intent(MediaStore.ACTION_IMAGE_CAPTURE) //"android.media.action.IMAGE_CAPTURE"
        if (takePictureIntent!!.resolveActivity(mContext.packageManager) != null) {
            try {
                val photoUri: Uri?
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // android 10.0或更高系统
                    // Android 10 and later get a MediaStore Uri with write permission granted.
                    // Older versions get a file: Uri under the app's external files. If
                    // createImageUri returns null, EXTRA_OUTPUT is null and mCameraPhotoPathUri is
                    // cleared.
                    takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    photoUri = createImageUri()
                } else {
                    val imageFile = createImageFile()
                    takePictureIntent.putExtra("PhotoPath", "file:" + imageFile.absolutePath)
                    photoUri = Uri.fromFile(imageFile)
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                mCameraPhotoPathUri = photoUri
            } catch (e: Exception) {
                takePictureIntent = null
            }
        }
        return takePictureIntent
    }

    private fun createImageFile(): File {
        // Only the directory is created here; the camera writes the file. Names have one-second
        // resolution, so two photos in the same second share a name.
        var storageDir = mContext.getExternalFilesDir("")?.absolutePath + File.separator + "DCIM"
        File(storageDir).mkdirs()

        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss")
            .format(Date())
        val imageFileName = "JPEG_$timeStamp"
        return File(storageDir + File.separator, "$imageFileName.jpg")
    }

    private fun createImageUri(): Uri? {
        val contentResolver = mContext.contentResolver
        // Inserts an empty image row, on the external volume when it is mounted and the internal
        // one otherwise. The returned Uri, or null if the insert fails, is where the camera
        // writes.
        return if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            contentResolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues()
            )
        } else {
            contentResolver.insert(MediaStore.Images.Media.INTERNAL_CONTENT_URI, ContentValues())
        }
    }

    private fun onShowFileChooser(filePathCallback: ValueCallback<Array<Uri>>?,
                                  acceptType: String): Boolean {
        // An earlier pending callback is answered with null first, so the engine is not left
        // waiting when a new chooser replaces it.
        mFilePathCallback?.onReceiveValue(null)
        mFilePathCallback = null
        mFilePathCallback = filePathCallback
        mFileChooserAcceptType = acceptType
        // Without camera permission, the permission is requested with code 200, and
        // requestPermissionsResult opens the chooser later using mFileChooserAcceptType. The
        // method returns true either way.
        if (ContextCompat.checkSelfPermission(
                mContext, CAMERA) != PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((mContext) as Activity,
                arrayOf(CAMERA), 200)
        } else {
            showFileIntent(acceptType)
        }
        return true
    }

    private fun jsHandler(type: Int, message: String?, url: String?,
                          defaultValue: String?, result: JsResult?) {
        // Runs on the UI thread through workOnUi. A null result is ignored, and if mContext is not
        // an Activity or is finishing, the JS call is cancelled without a dialog.
        if (result == null) return
        if (mContext !is Activity || (mContext as Activity).isFinishing) {
            result.cancel()
            return
        }
        val host: String? = UrlUtils.getUrlHost(url)
        var suppressTipsCheck: CheckBox
        var repeatTipsShowed = false
        // Per-host suppression: the first dialog for a host stores false and shows no checkbox
        // row. Later dialogs show the row, and once it is checked, every later dialog from that
        // host is cancelled unseen. A URL with no host skips this. The map lives in this instance
        // only.
        if (!TextUtils.isEmpty(host)) {
            if (mJsDialogRepeatTips.containsKey(host)) {
                // 当用户勾选了不再提示 后续提示框都不显示
                if (mJsDialogRepeatTips[host!!]!!) {
                    result.cancel()
                    return
                }
                repeatTipsShowed = true
            } else {
                mJsDialogRepeatTips[host!!] = false
            }
        }

        val customDialog = CustomDialog(mContext)
        customDialog.setTitle(getJsDialogTitle(url))
        val view: View = customDialog.getLayoutInflater().inflate(
            browser.privatebrowser.webbrowser.videodownloader.R.layout.js_dialog_content, null
        )
        // The input is looked up for every type but shown only for prompts (114).
        val valueInput = view.findViewById<View?>(com.download.ytb.start.R.id.js_prompt_value) as EditText
        customDialog.addContentView(view)

        suppressTipsCheck = view.findViewById<View?>(com.download.ytb.start.R.id.js_suppress_repeat_tips_check) as CheckBox
        val checkTxt = view.findViewById<View?>(com.download.ytb.start.R.id.check_box_txt) as TextView
        // 设置提示框内容
        if (!TextUtils.isEmpty(message)) {
            val contentText =
                view.findViewById<View>(com.download.ytb.start.R.id.js_message) as TextView
            contentText.text = message
        }
        if (114 == type) {
            // Inflate layout for Prompt, (EditText)
            valueInput.visibility = View.VISIBLE
            if (!TextUtils.isEmpty(defaultValue)) {
                valueInput.setText(defaultValue)
            }
        }

        if (repeatTipsShowed) {
            val repeatTips = view.findViewById<View>(com.download.ytb.start.R.id.js_suppress_repeat_tips)
            repeatTips.visibility = View.VISIBLE
            // The checkbox and its row both write the choice into the map at once, before OK or
            // Cancel is pressed.
            suppressTipsCheck.setOnCheckedChangeListener(
                CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
                    mJsDialogRepeatTips[host!!] = isChecked
                }
            )
            repeatTips.setOnClickListener(View.OnClickListener {
                suppressTipsCheck.setChecked(!suppressTipsCheck.isChecked())
                mJsDialogRepeatTips[host!!] = suppressTipsCheck.isChecked()
            })
        }

        // Each way out of the dialog settles result: back or outside cancel, OK confirms (with the
        // input text for prompts), and the negative button cancels.
        customDialog.setOnCancelListener(
            DialogInterface.OnCancelListener { dialog ->
                result.cancel()
                dialog.dismiss()
            }
        )
        customDialog.setPositiveButton(com.syrenor.videoplayer.R.string.ok,
            DialogInterface.OnClickListener { dialog, which ->
                if (result is JsPromptResult) {
                    val prompt: String = valueInput.getText().toString()
                    result.confirm(prompt)
                } else {
                    result.confirm()
                }
                dialog.dismiss()
            }
        )
        // Alerts (112) get only OK; confirm and prompt also get Cancel.
        if (112 != type) {
            customDialog.setNegativeButton(com.syrenor.videoplayer.R.string.cancel,
                DialogInterface.OnClickListener { dialog, which ->
                    result.cancel()
                    dialog.dismiss()
                }
            )
        }
        customDialog.show()
    }

    private fun getJsDialogTitle(url: String?): String? {
        var url: String? = url
        if (URLUtil.isDataUrl(url)) {
            url = mContext.getString(com.syrenor.videoplayer.R.string.js_dialog_title_default)
        } else {
            val wl: URL
            try {
                wl = URL(url)
                url = mContext.getString(com.syrenor.videoplayer.R.string.js_dialog_title, wl.protocol + "://" + wl.host)
            } catch (e: MalformedURLException) {
                // do nothing. just return the url as is
            }
        }
        return url
    }

    fun destroy() {
        // Pending upload callbacks are answered with null before the observers are removed, since
        // no result can reach them afterwards.
        mUploadMessage?.onReceiveValue(null)
        mUploadMessage = null
        mFilePathCallback?.onReceiveValue(null)
        mFilePathCallback = null

        // 取消观察者
        mRequestPermissions?.let { ActivityObservable.removeObserver(it) }
        mActivityResult?.let { ActivityObservable.removeObserver(it) }

        // Delete the photos taken for earlier uploads
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Before Android 10, the DCIM folder that createImageFile uses under the app's
            // external files is deleted. On 10 and later, photos were inserted into MediaStore and
            // are left in place.
            val externalFilesPath = mContext.getExternalFilesDir("")?.absolutePath
            if (externalFilesPath != null) {
                val screenShotDirPath = externalFilesPath + File.separator + "DCIM"
                val screenShotDir = File(screenShotDirPath)
                if (screenShotDir.exists()) {
                    FileUtil.deleteDir(screenShotDir)
                }
            }
        }
    }

    companion object
}
