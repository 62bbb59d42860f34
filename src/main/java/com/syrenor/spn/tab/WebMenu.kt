/*
 * Adds a long-press context menu for web pages and carries out the chosen action. showMenu builds
 * a popup from the hit-test result, and the select listener either acts directly or sends a
 * message through requestFocusNodeHref so that handleMessage gets the focused link's url and src.
 * Image saving is split into two steps: downloadImage asks the WebView extension for the image
 * bytes and attaches a one-shot listener to the current WebNode, which writes the bytes to the
 * download directory off the main thread and then registers the file with the media store.
 */
package com.syrenor.spn.tab

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.syrenor.base.util.CommonUtil
import com.syrenor.base.util.DensityUtil
import com.syrenor.spn.Global
import us.zaltemex.common.utils.SystemUtils
import com.syrenor.spn.UrlUtils
import com.syrenor.spn.download.ui.utils.SaveWebPageUtil
import com.syrenor.spn.settings.MainPreference
import com.syrenor.spn.share.MediaStoreHandler
import com.syrenor.spn.ui.CustomPopupDialog
import com.syrenor.spn.ui.OnPopItemSelectListener
import com.syrenor.spn.ui.ToastUtil
import com.syrenor.spn.utils.file.FileManager
import com.syrenor.spn.workAsync
import com.syrenor.videoplayer.R
import com.tx.webkit.MimeUtils
import com.tx.webkit.WebView
import com.tx.webkit.extension.WebViewExtension.HitTestResultExt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okio.BufferedSink
import okio.Okio
import org.schabi.newpipe.manager.YtbPageUrlUtil
import java.io.File

object WebMenu : Handler.Callback {

    /**
     * Handler(this) makes this object its own callback, so every message obtained from mUiHandler
     * is handled in handleMessage on the looper of the thread that first touches WebMenu.
     */
    private val mUiHandler: Handler = Handler(this)

    fun showMenu(context: Context, tab: WebViewTab, x: Int, y: Int, resultExt: HitTestResultExt) {
        val hitType = resultExt.type

        resultExt.extra

        val  customMenuDialog = CustomPopupDialog(context, DensityUtil.dip2px(context, 200f))

        // Only hit types 7 and 8 add entries; for any other type the dialog is still shown, with
        // no items.
        if(hitType == 7
                || hitType == 8){
            customMenuDialog.addPopItem(R.string.contextmenu_openlink_newwindow, 1)
            customMenuDialog.addPopItem(R.string.contextmenu_copylink, 4)
        }
        customMenuDialog.setOnItemSelectListener(createSelectListener(resultExt, tab))
        customMenuDialog.showPopupWindow(x, y)
    }

    private fun createSelectListener(ext: HitTestResultExt, tab: WebViewTab): OnPopItemSelectListener{
        return object : OnPopItemSelectListener{
            override fun onPopItemSelected(position: Int, data: Any?) {
                when(position){
                    // When the top activity is null, the permission check is skipped and the
                    // download starts directly; otherwise a denied request leaves the image
                    // unsaved.
                    0 -> {
                        val activity = Global.getTopActivity()
                        if (activity != null && ContextCompat.checkSelfPermission(
                                activity,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ) != PackageManager.PERMISSION_GRANTED
                        ) {
                            MediaStoreHandler.requestExternalStorage(activity) { granted ->
                                if (granted) downloadImage(ext.extra, tab)
                            }
                        } else downloadImage(ext.extra, tab)
                    }
                    1 -> setMessage(tab.curNodeWebView, 1)
                    2 -> {
                        // A non-empty result from isYoutuCanDownUrl blocks this action with a
                        // toast and returns before any message is sent.
                        if (!TextUtils.isEmpty(YtbPageUrlUtil.isYoutuCanDownUrl(ext.focusAnchorUrl))) {
                            ToastUtil.show(Global.appContext,R.string.not_creat)
                            return
                        }
                        setMessage(tab.curNodeWebView, 2)
                    }
                    3 -> setMessage(tab.curNodeWebView, 3)
                    4 -> setMessage(tab.curNodeWebView, 4)
                    5 -> SaveWebPageUtil.onSavePage(Global.appContext, tab)
                }
            }
        }
    }

    // Asks the WebView for the focused node's href; the result comes back in handleMessage with the action in arg1.
    private fun setMessage(view: WebView?, what: Int) {
        // A null WebView drops the action silently, so handleMessage never runs for it.
        view ?: return
        val data = HashMap<String, Any>()
        data["webview"] = view
        // 102 is the only what value handleMessage accepts; the chosen action rides in arg1 and
        // the map in obj.
        val msg = mUiHandler.obtainMessage(102, what, 0, data)
        view.requestFocusNodeHref(msg)
    }

    override fun handleMessage(msg: Message): Boolean {
        if (msg.what != 102) {
            // Any other what on this handler is a programming error and fails loudly instead of
            // being ignored.
            throw RuntimeException("Should not post any other messages to this handler ")
        }
        var url = msg.data.get("url") as? String
        msg.data.get("title") as? String
        val src = msg.data.get("src") as? String

        // Falls back to the src value when there is no usable href, for example an image whose
        // anchor is empty or a void link.
        if (url.isNullOrEmpty() || UrlUtils.isVoidLink(url)) {
            url = src
        }
        if (url.isNullOrEmpty()) {
            return true
        }
        when (msg.arg1) {
            // Returning true in every path tells the Handler the message is consumed.
            1 -> TabController.loadUrl(url, true)
            2 -> TabController.loadUrl(url, true, true)
            3 -> {
                val curNodeWebView = TabController.curNodeWebView
                // This case ignores the resolved url and acts on TabController's current WebView,
                // not on the tab that opened the menu.
                curNodeWebView?.webViewExtension?.selectCopy()
            }
            4 -> {
                SystemUtils.copy(Global.appContext, url)
            }
        }
        return true
    }

    private fun downloadImage(url: String, tab: WebViewTab) {
        var filename = CommonUtil.guessFileName(url)
        // Keeps only the last 30 characters, so a 42-character name loses its first 12 and keeps
        // its extension.
        if (filename.length > 30) {
            filename = filename.substring(filename.length - 30)
        }
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            ToastUtil.show(Global.appContext, R.string.contextmenu_check_sd_card)
            return
        }
        val webViewExtension = tab.curNodeWebView?.webViewExtension?: return
        // The byte request is sent here, but the listener is attached only at the end; if curNode
        // is not a WebNode, the request goes out with no listener attached.
        webViewExtension.asyncGetImageDataForUrl(url)

        val webNode = (tab.curNode as? WebNode?) ?: return
        val listener: TabWebViewExtensionClient.AsyncQueryImagesListener =
            object : TabWebViewExtensionClient.AsyncQueryImagesListener {

                override fun onAsyncGetImageDataForUrl(view: WebView?, imageUrl: String?, data: ByteArray?) {
                    // Clearing the listener first makes it one-shot, so a later image request for
                    // this node does not save again.
                    val node2 = tab.curNode as? WebNode?
                    node2?.getWebViewExtensionClient()?.mAsyncQueryImagesListener = null
                    // Byte arrays shorter than 16 are ignored with no message to the user.
                    if (data != null && data.size >= 16) {
                        val options = BitmapFactory.Options()
                        // Bounds-only decoding fills outMimeType, outWidth and outHeight without
                        // allocating a bitmap.
                        options.inJustDecodeBounds = true
                        BitmapFactory.decodeByteArray(data, 0, data.size, options)

                        val mimeType = options.outMimeType
                        if( mimeType != null){
                            val exen = MimeUtils.guessExtensionFromMimeType(mimeType)
                            if(exen != null){
                                val fname = FileManager.removeExtensionName(filename)
                                // With image/png the name becomes the result of
                                // removeExtensionName plus ".png", so a misleading suffix from the
                                // url is replaced by the real type.
                                filename = "$fname.$exen"
                            }
                        }
                        val savedDir =  File(MainPreference.defaultDownloadDir)
                        if(!savedDir.exists()){
                            savedDir.mkdirs()
                        }

                        var savePath = MainPreference.defaultDownloadDir+"/"+filename
                        val saveFile1 = File(savePath)
                        // On a name clash the current time in seconds is prefixed, as in
                        // "<seconds>_photo.png"; the new path is not checked again.
                        if(saveFile1.exists()){
                            val curTime = System.currentTimeMillis()/1000
                            savePath = MainPreference.defaultDownloadDir+"/"+curTime+"_"+filename
                        }
                        // A val copy is captured by the coroutine because savePath is a var.
                        val tmpPath = savePath
                        workAsync {
                            val file = File(tmpPath)
                            var bufferedSink: BufferedSink? = null
                            try {
                                bufferedSink = Okio.buffer(Okio.sink(file))
                                bufferedSink.write(data)
                                bufferedSink.flush()
                            } catch (e1: Exception) { //IOException FileNotFoundException

                            } finally {
                                // The sink is closed in finally, so the file handle is released
                                // even when the write throws.
                                bufferedSink?.close()
                            }

                            withContext(Dispatchers.Main){
                                // Without the storage permission the file stays on disk but is
                                // neither registered nor announced by a toast.
                                if(ContextCompat.checkSelfPermission(
                                        Global.appContext,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    ) != PackageManager.PERMISSION_GRANTED){
                                    return@withContext
                                }
                                MediaStoreHandler.getImageToMediaStoreUri(
                                    Global.appContext,
                                    tmpPath,
                                    filename,
                                    options.outMimeType?:"image/*",
                                    options.outWidth,
                                    options.outHeight
                                )
                                ToastUtil.show(Global.appContext, R.string.contextmenu_save_image_success)
                            }
                        }
                    }
                }

                override fun onAsyncQueryImages(view: WebView?, paramArrayOfString: Array<String>?) {
                    // This callback only detaches the listener, so the listener is cleared
                    // whichever of the two callbacks arrives.
                    val node2 = tab.curNode as? WebNode?
                    node2?.getWebViewExtensionClient()?.mAsyncQueryImagesListener = null
                }
            }
        webNode.getWebViewExtensionClient()?.mAsyncQueryImagesListener = listener
    }
}
