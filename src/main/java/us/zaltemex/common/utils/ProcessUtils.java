/*
 * Caches the current process name on first lookup, delegating to SystemUtils.searchProcessName. A
 * null or empty result is looked up again on the next call.
 */
package us.zaltemex.common.utils;

import android.content.Context;
import android.text.TextUtils;

public class ProcessUtils {
    private volatile static String processName; //当前进程名称

    /**
     * 获取 进程名字
     *
     * @param context
     * @return
     */
    public static String getProcessName(Context context) {
        if (TextUtils.isEmpty(processName)) {
            processName = SystemUtils.searchProcessName(context);
        }
        return processName;
    }
}
