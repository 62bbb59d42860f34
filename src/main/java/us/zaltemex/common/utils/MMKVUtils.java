package us.zaltemex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import us.zaltemex.common.app.BaseApp;

/**
 * The app's key-value store. MMKV is native and has no init call in the app, so the values live in
 * one SharedPreferences file, opened from the Application context on first use. The remote merge
 * process reads what the main process writes, hence the multi-process mode.
 */
public class MMKVUtils {

    private static SharedPreferences prefs() {
        // Fetched on every call. MODE_MULTI_PROCESS makes each fetch reload the file when another
        // process has changed it, which is how the merge process sees the main process's writes.
        return BaseApp.getContext().getSharedPreferences("mmkv.default", Context.MODE_MULTI_PROCESS);
    }

    public static void putBoolean(String key, boolean value) {
        // apply writes asynchronously. This process sees the value at once, while another process
        // may read the old one until the write lands.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        // A missing key reads as false.
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        // A missing key reads as null.
        return getString(key, null);
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static int getInt(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static long getLong(String key, long defaultValue) {
        return prefs().getLong(key, defaultValue);
    }
}
