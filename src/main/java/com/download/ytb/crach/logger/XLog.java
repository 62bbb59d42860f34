package com.download.ytb.crach.logger;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logs to logcat and, from the level set in its options on, to the log file of its options.
 */
public class XLog {

    public static class LogOptions {
        public String logFileName = "log.txt";
        /** The lowest android.util.Log level that goes to the file. */
        public int logLevel = Log.WARN;
        /** Whether VERBOSE entries go to the file whatever logLevel says. */
        public boolean honorVerbose;
    }

    private static LogOptions options = new LogOptions();

    public static void initialize(String logDir, LogOptions logOptions) {
        // Replaces the whole options object; before this the defaults apply but nothing reaches a
        // file, as the log path is still null.
        options = logOptions;
        LogToFile.setLogPath(logDir);
    }

    public static LogOptions getOptions() {
        return options;
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
        write(Log.ERROR, tag, msg);
    }

    public static String stackTraceOf(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    private static void write(int level, String tag, String msg) {
        // Log levels rise from VERBOSE 2 to ASSERT 7, so the default WARN files warnings, errors
        // and asserts; honorVerbose lets VERBOSE through even above its level.
        boolean wanted = level >= options.logLevel || (level == Log.VERBOSE && options.honorVerbose);
        if (wanted && LogToFile.getLogPath() != null) {
            LogToFile.writeLogToFile(LogToFile.getLogPath(), options.logFileName, tag + ": " + msg, true, System.currentTimeMillis());
        }
    }
}
