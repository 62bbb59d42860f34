/*
 * Collects browser helpers. They launch the browser, file and main screens with intents, turn
 * files and paths into shareable URIs, recognise the built-in new-tab page, format dates, judge
 * how dark a colour is and close the UI. The methods hold no state and share only the home-URL
 * constants and the application context.
 */
package com.syrenor.spn

import android.app.Activity
import android.app.ActivityOptions
import android.content.ComponentName
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import androidx.annotation.ColorInt
import androidx.annotation.MainThread
import androidx.core.app.ActivityCompat
import androidx.core.content.FileProvider
import browser.privatebrowser.webbrowser.videodownloader.R
import com.syrenor.spn.Global.appContext
import com.syrenor.spn.permission.PermissionUtils
import com.syrenor.spn.tab.TabController
import com.common.unit.FlurryUtil
import com.common.unit.MIntent
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date

object BrowserUtil {
    val DEFAULT_HOME_URL = "chrome-native://newtab/"
    val NATIVE_PAGE_SCHEME = "chrome-native"

    val defaultHomeUrl: String
        get() = DEFAULT_HOME_URL

    fun isDefaultHomeUrl(url: String?): Boolean {
        return defaultHomeUrl == url
    }

    fun openPageInBrowser(context: Context, url: String) {
        try {
            // A failure in analytics logging is ignored, so it does not block opening the page.
            FlurryUtil.logEvent("dl_browser_enter", "website", url)
        } catch (ignore: Exception) {
        }
        val intent = MIntent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.setComponent(ComponentName(context, MainActivity::class.java));
        intent.putExtra("key_action", "open_url")
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        var optionsBundle: Bundle? = null
        // A non-Activity context needs a new task, and only in that case is a custom open
        // animation passed. An Activity caller gets null options.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            optionsBundle = ActivityOptions.makeCustomAnimation(context,
                    R.anim.activity_open_enter, R.anim.activity_open_exit)
                    .toBundle()
        }
        ActivityCompat.startActivity(context, intent, optionsBundle);
    }

    fun openMyFileActivity(context: Context) {
        // The file screen opens only after storage permission is granted. A denial does nothing.
        PermissionUtils.getInstance().checkExternalStoragePermission(context, object : PermissionUtils.PermissionResult {
            override fun onGranted() {
                val intent = Intent()
                intent.setClassName(context, "com.download.ytb.myfile.MyFileActivity")
                intent.putExtra("FROM", "browser")
                if (context !is Activity) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                context.startActivity(intent)
            }

            override fun onDenied() {
            }

        }, "visit download files")
    }

    fun openMainActivity(context: Context, action: String) {
        val downloadIntent = Intent(action)
        downloadIntent.setClassName(context, "com.download.ytb.start.MainActivity")
        context.startActivity(downloadIntent)
    }

    fun findActivity(context : Context?) : Activity?{
        var activity = if (context is Activity) context else null
        // Unwraps ContextWrapper base contexts recursively until an Activity is found. Returns
        // null when the chain ends without one.
        return activity ?: if (context is ContextWrapper) findActivity(context.baseContext) else null
    }

    fun getDownloadStampDescription(timestampOfCreated: Long): String {
        // Formats with the default time zone and locale. For example, 0L gives 1970/01/01 in UTC.
        return SimpleDateFormat("yyyy/MM/dd").format(Date(timestampOfCreated))
    }

    fun isNativeUrl(url: String?): Boolean {
        return url != null && url.startsWith(defaultHomeUrl)
    }

    fun getUriForFile(file: File): Uri? {
        try {
            return if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)FileProvider.getUriForFile(appContext,
                    "com.syrenor.spn.fileprovider", file) else Uri.fromFile(file)
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null
    }

    fun getUriForFilePath(filePath:String?):Uri?{
        try {
            if (!TextUtils.isEmpty(filePath)) {
                var uri = Uri.parse(filePath)
                val path = if (TextUtils.equals("file", uri.scheme)) {
                    uri.path
                } else {
                    filePath
                }
                return getUriForFile(File(path))
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
        return null

    }

    // 主动退出UI进程
    @MainThread
    fun exitAPP() {
        // Tabs are closed without creating a replacement. The browser activity is then finished,
        // but only when it is the top activity.
        TabController.closeAllTab(autoCreate = false, isExit = true)
        if (Global.getTopActivity() == Global.browserActivity) {
            Global.browserActivity?.finish()
        }
    }

    // 加权亮度低于 192 视为深色
    fun isDarkColor(@ColorInt color: Int): Boolean {
        // Worked numbers: pure red gives 255 × .299 ≈ 76, so it counts as dark. White gives about
        // 253, so it does not.
        return Color.red(color) * .299 + Color.green(color) * .578 + Color.blue(color) * .114 < 192
    }

}
