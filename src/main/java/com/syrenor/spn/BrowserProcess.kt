/*
 * Works out which of the app's processes the code is running in by matching the current process
 * name against the package name. The name is read first from /proc/<pid>/cmdline and, if that
 * fails, from the activity manager. It is cached once it is non-empty. The process type is worked
 * out from it on the first access to browserProcessType, and the is*Process checks compare against
 * that stored value.
 */
package com.syrenor.spn

import android.app.ActivityManager
import android.content.Context
import com.syrenor.spn.Global.appContext
import java.io.FileInputStream

/**
 * 此类用于管理：进程相关
 */
object BrowserProcess {

    /**
     * An empty value means the name has not been resolved yet. A successful lookup is kept for all
     * later calls.
     */
    private var currentProcessName = ""

    val browserProcessType by lazy {
        val packageName = appContext.packageName
        val processName = getCurrentProcessName(appContext)
        determineProcessType(packageName, processName)
    }

    fun isUiProcess() = ProcessType.UiProcess == browserProcessType

    fun isQosProcess() = ProcessType.QosProcess == browserProcessType

    fun isFFmpegProcess() = ProcessType.FFmpegProcess == browserProcessType

    fun isUnkownProcess() = ProcessType.UnkownProcess == browserProcessType

    enum class ProcessType(val tag: String) {
        UnkownProcess("unkown"),
        MainProcess("main"),
        UiProcess("com.download.ytb"),
        VPNBgProcess("vpnbg"),
        QosProcess("qos"),
        FFmpegProcess("ffp"),
        PushClientProcess("PushClient"),
    }

    internal fun determineProcessType(packageName: String, processName: String): ProcessType {
        // Splits the name on ':' and drops trailing empty parts. For example, "pkg:" gives
        // ["pkg"], and "" gives an empty list, which means unknown.
        val parts = processName.split(":").let { strs ->
            val lastNeed = strs.indexOfLast { it.isNotEmpty() }
            if (lastNeed < 0) emptyList() else strs.slice(0..lastNeed)
        }
        if (parts.isEmpty())
            return ProcessType.UnkownProcess
        // A bare package name is the UI process. A name with more than two parts, or whose first
        // part is not the package, is unknown.
        return if (parts.size == 1 && parts[0] == packageName) ProcessType.UiProcess
        else if (parts.size == 2 && parts[0] == packageName) {
            when {
                // The prefixes are checked in this order and the first match wins. For example,
                // "pkg:qos1" gives ["pkg","qos1"] and maps to the qos process.
                parts[1].startsWith("bg") -> {
                    ProcessType.VPNBgProcess
                }

                parts[1].startsWith("qos") -> {
                    ProcessType.QosProcess
                }

                parts[1].startsWith(ProcessType.FFmpegProcess.tag) -> {
                    ProcessType.FFmpegProcess
                }

                parts[1].startsWith("PushClient") -> {
                    ProcessType.PushClientProcess
                }

                else -> {
                    ProcessType.UnkownProcess
                }
            }
        } else
            ProcessType.UnkownProcess
    }

    /** 获取当前进程名 */
    fun getCurrentProcessName(context: Context): String {
        // If both lookups return empty, nothing is cached and the lookup runs again on the next
        // call.
        if (currentProcessName.isNotEmpty()) {
            return currentProcessName
        } else {
            // 先选最快的尝试
            currentProcessName = getProcessNameByCommandLine()
            if (currentProcessName.isNotEmpty()) {
                return currentProcessName
            }
            // 再选用以前的方式
            currentProcessName = getProcessNameByActivityManager(context)
            return currentProcessName
        }
    }

    private fun getProcessNameByCommandLine(): String {
        val bs = ByteArray(128)
        var stream: FileInputStream? = null
        try {
            stream = FileInputStream("/proc/" + android.os.Process.myPid() + "/cmdline")
            // At most 128 bytes are read, so a longer name is cut off at that length.
            var len = stream.read(bs)
            if (len <= 0) {
                return ""
            }
            // The name ends at the first byte that is zero, or negative but not -128. In cmdline,
            // arguments are separated by NUL bytes.
            for (i in 0 until len) {
                if (bs[i] > -128 && bs[i] <= 0) {
                    len = i
                    break
                }
            }
            return String(bs, 0, len)
        } catch (e2: Throwable) {
            return ""
        } finally {
            runCatching { stream?.close() }
        }
    }

    private fun getProcessNameByActivityManager(context: Context): String {
        val pid = android.os.Process.myPid()
        val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list is treated as empty, so the result is an empty name.
        for (appProcess in mActivityManager.runningAppProcesses ?: emptyList()) {
            if (appProcess.pid == pid) {
                return appProcess.processName
            }
        }
        return ""
    }
}
