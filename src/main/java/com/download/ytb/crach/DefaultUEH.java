/*
 * Installs a process-wide handler that records crashes to log files before passing them on.
 * initUEH stores an optional forwarding handler in a static field, sets up XLog with deep_log.txt
 * under the external Android/data/<package>/cache/crash directory, then installs a new DefaultUEH
 * as the default handler. On a crash, uncaughtException builds a text of device model, SDK and
 * release plus the stack trace. It appends that text both to the general XLog file and to a
 * separate file named by ErrorLogConfig, and keeps it in instance fields. Only then does it hand
 * the throwable to the stored forwarding handler.
 */
package com.download.ytb.crach;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.download.ytb.crach.logger.LogToFile;
import com.download.ytb.crach.logger.XLog;

import java.io.File;
import java.lang.Thread.UncaughtExceptionHandler;

/**
 * 默认UncaughtExceptionHandler。当APP出现没有捕获的异常会来到该类的 uncaughtException方法
 */
public class DefaultUEH implements UncaughtExceptionHandler {

    private static final String TAG = "DefaultUEH";

    private final UncaughtExceptionHandler mUserHandler;
    private final String mCachePath;
    public final ErrorLogConfig mConfig;

    /**
     * Static so initUEH can set it before any handler exists; null means crashes are only logged,
     * not forwarded.
     */
    static UncaughtExceptionHandler maybeFireBase;

    private boolean isCrash;
    private String excepcontent;

    public DefaultUEH(UncaughtExceptionHandler handler, Context context, ErrorLogConfig config) {
        mUserHandler = handler;
        mConfig = config;
        if (context != null) {
            File f = context.getCacheDir();
            // Prefers the context's cache directory and falls back to a path built by getCacheDir;
            // a null context leaves mCachePath null.
            mCachePath = f == null ? getCacheDir(context) : f.getAbsolutePath();
        } else {
            mCachePath = null;
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        if(ex == null) {
            return;
        }

        String excepcontent = "PHONE MODEL:" + Build.MODEL + ",SDK VERSION:" + Build.VERSION.SDK + ",SYSTEM VERSION:" + Build.VERSION.RELEASE + ",\n" + XLog.stackTraceOf(ex);
        // Logging runs first, so the trace is written before the forwarded handler gets control.
        writeTraceToLog(excepcontent, mCachePath);

        isCrash = true;
        this.excepcontent = "Android Runtime Error: " + excepcontent;
        // Only Exception is caught here, so an Error thrown by the forwarded handler still leaves
        // this method.
        try {
            if (maybeFireBase != null){
                maybeFireBase.uncaughtException(thread, ex);
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    public static boolean externalStorageExist() {
        return Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED);
    }

    /**
     * Both branches append to the general log at LogToFile.getLogPath(); they differ only in where
     * the separate exception file goes. With external storage mounted it sits beside the general
     * log, otherwise it goes to cachePath. For example, with no storage mounted,
     * java_exception.txt is written into the app cache path.
     */
    private void writeTraceToLog(String excepcontent, String cachePath) {
        String fileName = mConfig.getUncaughtExceptionsLogName();
        boolean externalExist = externalStorageExist();
        if (externalExist) {
            try {
                XLog.error(TAG, excepcontent);
                // 还写到原纪录文件
                LogToFile.writeLogToFile(LogToFile.getLogPath(), XLog.getOptions().logFileName,
                        excepcontent, true, System.currentTimeMillis());
                // 把异常信息单独也解析一份文件
                LogToFile.writeLogToFile(LogToFile.getLogPath(), fileName, excepcontent, true, System.currentTimeMillis());
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        } else {
            try {
                XLog.error(TAG, excepcontent);
                // 还写到原纪录文件
                LogToFile.writeLogToFile(LogToFile.getLogPath(), XLog.getOptions().logFileName, excepcontent, true,
                        System.currentTimeMillis());
                // 把异常信息单独也解析一份文件
                LogToFile.writeLogToFile(cachePath, fileName, excepcontent, true, System.currentTimeMillis());
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    /**
     * Takes the parent of filesDir plus "/cache". For example, /data/user/0/pkg/files gives
     * /data/user/0/pkg/cache. When filesDir is null or has no parent, it keeps the /data/data path
     * from cacheDir.
     */
    private String getCacheDir(Context context) {
        String cachePath = cacheDir(context);
        File filesDir = context.getFilesDir();
        if (filesDir != null) {
            String dataDirPath = filesDir.getParent();
            if (dataDirPath != null && dataDirPath.length() > 0) {
                cachePath = dataDirPath + "/cache";
            }
        }
        return cachePath;
    }

    private String cacheDir(Context context) {
        return "/data/data/" + context.getPackageName() + "/cache";
    }


    public static void initUEH(Application application, UncaughtExceptionHandler maybeFireBase) {
        DefaultUEH.maybeFireBase = maybeFireBase;
        initLog(application);
        // The previous default handler is read before it is replaced, so the new handler can be
        // given it.
        UncaughtExceptionHandler preHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(
                new DefaultUEH(preHandler, application.getBaseContext(), UEHConfig.getInstance()));
    }

    //初始化日志
    private static void initLog(Application application) {
        String logDir = getLogDefaultDir(application);

        //日志
        XLog.LogOptions options = new XLog.LogOptions();
        // writeTraceToLog reads this name back through XLog.getOptions(), so crash traces also
        // land in this file.
        options.logFileName = "deep_log.txt";
        options.logLevel = 5;
        options.honorVerbose = false;
        XLog.initialize(logDir, options);
    }

    private static String getLogDefaultDir(Application application){
        String SEPARATOR = File.separator;
        String basePath = "Android/data/" + getPackageName(application.getBaseContext()) + "/cache/crash";
        // For example, an external root of /storage/emulated/0 gives
        // /storage/emulated/0/Android/data/<package>/cache/crash.
        String logDir = Environment.getExternalStorageDirectory().getPath() + SEPARATOR + basePath;
        return logDir;
    }

    private static String getPackageName(Context context) {
        // Stays null if the lookup throws, and string concatenation in getLogDefaultDir then puts
        // the text "null" in the path.
        String packageName = null;
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (Exception e){
            e.printStackTrace();
        }
        return packageName;
    }
}
