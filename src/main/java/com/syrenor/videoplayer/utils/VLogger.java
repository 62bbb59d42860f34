/*
 * Writes error-level log lines only while the static LOG_ENABLE flag is true, which it is not by
 * default. Each message starts with the cached process id and the caller's method and line from
 * the stack trace, followed by every argument separated by spaces, with null printed as null.
 */
package com.syrenor.videoplayer.utils;

import android.os.Process;
import android.util.Log;

public class VLogger {
    public static boolean LOG_ENABLE;
    private static int mProcessID;

    private static String createLog(String tag, Object[] args) {

        int lineNumber = -1;
        String methodName = "unknown";
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        // Frame 0 is createLog and frame 1 is e, so frame 2 is the code that called e; another
        // wrapper in between would shift this.
        final int level = 2;
        if (stackTrace.length > level) {
            methodName = stackTrace[level].getMethodName();
            lineNumber = stackTrace[level].getLineNumber();
        }

        StringBuffer log = new StringBuffer();
        log.append(" (");
        log.append(getProcessID());
        log.append(") [");
        log.append(methodName);
        log.append(':');
        log.append(lineNumber);
        log.append(']');
        for (Object str : args) {
            log.append(" ");
            if (str != null) {
                log.append(str);
            } else {
                log.append("null");
            }
        }
        return log.toString();
    }

    private static int getProcessID() {
        if (mProcessID <= 0) {
            mProcessID = Process.myPid();
        }
        return mProcessID;
    }

    public static void e(String tag, Object... args) {
        if (!LOG_ENABLE) {
            return;
        }

        String message = createLog(tag, args);
        Log.e(tag, message);
    }
}
