/*
 * Sets up app-wide state when the process starts. init first stores the contexts and installs the
 * download-item helper, then stops in every process except the UI process. In the UI process it
 * configures the Box cache, the WebView SDK listener and delegate, and activity tracking, and
 * pauses all downloads. Lifecycle callbacks keep a weak reference to the last resumed activity and
 * foreground counters, and record which activity was on top when each activity was created. The
 * helper turns a stored DownloadItemData into a configured DownloadTask and writes the task id
 * back onto the data.
 */
package com.syrenor.spn

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import com.syrenor.base.util.CommonUtil
import com.syrenor.base.util.InputMethodManagerUtil
import com.syrenor.dao.gen.DownloadItemData
import com.syrenor.dao.gen.DownloadItemDataHelper
import com.syrenor.spn.autofill.AutofillManager
import com.syrenor.spn.download.Constants
import com.syrenor.spn.download.DownloadFileFacade
import com.syrenor.spn.download.DownloadManager
import com.syrenor.spn.download.ui.utils.DownloadUtil
import com.syrenor.spn.settings.MainPreference
import com.sysatro.box.Box
import com.sysatro.box.BoxConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.liulishuo.okdownload.DownloadTask
import com.tx.webkit.extension.SdkManager
import com.tx.webkit.extension.WebviewConfigDelegate
import com.tx.webkit.extension.WebviewStateListener
import java.lang.ref.WeakReference
import us.zaltemex.common.app.BaseApp
import us.zaltemex.common.utils.SPUtil

class MainApplication {

    /**
     * Time of the first activity start in this run; it is set only while still 0 and is never
     * reset here.
     */
    private var onceAliveStartTime: Long = 0
    /**
     * Goes up on each activity start and down on each stop, so it counts activities that are
     * started but not yet stopped.
     */
    private var allForegroundActivityCount: Int = 0
    /**
     * Changes at the same points as allForegroundActivityCount; Global.isBrowserForeground turns
     * false once this reaches zero or below.
     */
    private var foregroundBrowserActivityCount: Int = 0
    /**
     * Weak, so a destroyed activity is not kept alive; it is set on resume and cleared on destroy
     * only for the same activity.
     */
    var topActivity: WeakReference<Activity>? = null
        private set
    /**
     * Keyed by activity.hashCode(); the value is the simple class name of the activity that was on
     * top at creation. Activities created with no top activity get no entry, and entries are
     * removed on destroy.
     */
    val actCreateSrc = SparseArray<String>()

    fun init(app: Application) {
        // 初始化context
        Global.appContext = app
        Global.internalContext = this
        // Runs before the process checks, so the download helper is installed even in processes
        // that return early below.
        initDownloadItemDataMethodHelper()
        if (BrowserProcess.isQosProcess() || BrowserProcess.isFFmpegProcess() || BrowserProcess.isUnkownProcess()) {
            return
        }
        if (!BrowserProcess.isUiProcess()) {
            return
        }
        CommonUtil.pStamp("MainApplication onCreate start")
        val config = BoxConfig(app)
        val path = app.cacheDir.absolutePath
        config.cachePath = path
        config.netFolder = "/netCache"
        config.imageFolder = "/imageCache"
        // Box uses the app cache directory as its cache path, with separate net and image folder
        // names.
        Box.init(config)

        // 设置Application
        SdkManager.setApplicationContext(app)
        // 设置状态监听
        SdkManager.setStateListener(object : WebviewStateListener {
            override fun onKernelLoadUpdateOnThread(version: String) {}

            override fun onKernelLoadFinishOnThread(name: String, isActive: Int) {}

            // Autofill is set up only when the SDK kernel is used instead of the system WebView.
            override fun onKernelLoadFinishOnUIThread() {
                if (!SdkManager.useSystemWebView()) {
                    AutofillManager.init(app)
                }
                DottingUtil.setKernelDotting()
                CommonUtil.pStamp("MainApplication onKernelLoadFinishOnUIThread end")
            }
        })
        // 设置WebView配置代理
        SdkManager.setDelegate(object : WebviewConfigDelegate() {
            // The delegate reports a single-process WebView and a custom password manager.
            override fun isMultiProcessEnabled(): Boolean {
                return false
            }

            override fun isCustomPasswordManager(): Boolean {
                return true
            }
        })
        initTopActivity(app)
        DownloadManager.pauseAll()
        workOnLogic {
            // The result is discarded, and any exception is swallowed, so this call cannot fail
            // startup.
            try {
                SdkManager.useSystemWebView()
            } catch (ignored: Exception) {
                Unit
            }
        }
        CommonUtil.pStamp("MainApplication onCreate end")
    }

    private fun initTopActivity(app: Application) {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                // Read before onActivityResumed replaces it, so it still names the previous top
                // activity.
                val sourceAct = topActivity
                val top = sourceAct?.get()
                if (top != null) {
                    actCreateSrc.put(activity.hashCode(), top.javaClass.simpleName)
                }
            }

            override fun onActivityStarted(activity: Activity) {
                allForegroundActivityCount++
                if (onceAliveStartTime == 0L) {
                    onceAliveStartTime = System.currentTimeMillis()
                }
                foregroundBrowserActivityCount++
                Global.isBrowserForeground = true
            }

            override fun onActivityResumed(activity: Activity) {
                topActivity = WeakReference(activity)
            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivityStopped(activity: Activity) {
                allForegroundActivityCount--
                foregroundBrowserActivityCount--
                if (foregroundBrowserActivityCount <= 0) {
                    // Uses <= 0 rather than == 0, so the flag is cleared even if stops outnumber
                    // starts.
                    Global.isBrowserForeground = false
                }
            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

            }

            override fun onActivityDestroyed(activity: Activity) {
                InputMethodManagerUtil.fixInputMethodMemoryLeak(activity)
                val top = topActivity?.get()
                // Only the stored activity clears the reference, so destroying a background
                // activity keeps the current top.
                if (top != null && top == activity) {
                    topActivity = null
                }
                actCreateSrc.remove(activity.hashCode())
            }
        })
    }

    fun initDownloadItemDataMethodHelper() {
        DownloadItemDataHelper.setSpnMainPreferenceDefaultDownloadDir(MainPreference.getDefaultDownloadDir())
        DownloadItemDataHelper.setDownloadItemDataMethodHelper(object : DownloadItemDataHelper.DownloadItemDataMethodHelper {
            override fun isVideoType(hDownloadItemData: DownloadItemData): Boolean {
                // Checks the MIME type first: "video/mp4" returns true without looking at the
                // title. A null or empty type falls back to the title check.
                if (!TextUtils.isEmpty(hDownloadItemData.mimeType) && (hDownloadItemData.mimeType!!.startsWith("video") )) {
                    return true
                }

                if (DownloadUtil.isVideo(hDownloadItemData.title)) {
                    return true
                }
                return false
            }

            override fun queryDownloadedItemsByName(name: String): Boolean {
                return DownloadFileFacade.instance().queryDownloadedItemsByName(name)
            }

            override fun buildTask(data: DownloadItemData): DownloadTask {
                val headerMap = data.header
                // The header field holds JSON mapping names to value lists; Gson yields null for a
                // null or empty string, and then no caller header is added.
                val mHashMap: MutableMap<String?, MutableList<String?>?>? = Gson().fromJson(
                    headerMap,
                    object : TypeToken<Map<String, List<String>>>() {}.type
                )
                if (mHashMap != null) {
                    val list = ArrayList<String?>()
                    list.add(data.caller)
                    // Adds the caller as a single-valued "spn_caller" header, replacing any
                    // existing value.
                    mHashMap["spn_caller"] = list
                }
                // A fixed fallback URL is used when the item has none.
                val url: String = data.url ?: "https://m.baidu.com"
                // m3u8 items go to m3u8Folder and other items to parentFolder; both fall back to
                // the default download directory.
                val parentFolder =
                    if (data.isM3u8) (data.m3u8Folder ?: MainPreference.getDefaultDownloadDir()) else (data.parentFolder ?: MainPreference.getDefaultDownloadDir())
                val name = data.title

                // Uses one connection, downloads again even if already completed, and delivers
                // callbacks off the UI thread.
                val task = DownloadTask.Builder(url, parentFolder, name)
                    .setHeaderMapFields(mHashMap)
                    .setConnectionCount(1)
                    .setPassIfAlreadyCompleted(false)
                    .setMinIntervalMillisCallbackProcess(Constants.mininterval)
                    .setSyncBufferIntervalMillis(250)
                    .setAutoCallbackToUIThread(false)
                    .setPriority((data.lastResumeTime / 1000).toInt())
                    .setWifiRequired(SPUtil.get(BaseApp.getContext(), "KEY_SETTING_ONLY_WIFI", false) as Boolean)
                    .build()

                // 将下载数据挂到任务的tag上
                task.addTag(251168624, data)
                // The data is tagged on the task, and the task id is stored on the data, so each
                // can be reached from the other.
                data.okTaskId = task.id
                return task
            }
        })
    }

}
