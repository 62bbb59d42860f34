/*
 * Reads and writes strings in a private SharedPreferences file, fetched again through BaseApp's
 * context on every call.
 */
package com.syrenor.spn.settings;

import android.content.Context;
import android.content.SharedPreferences;

import us.zaltemex.common.app.BaseApp;

/** The browser's own stored strings (saved tab states and their order). */
public class CustomPreference {

    private static SharedPreferences prefs() {
        return BaseApp.getContext().getSharedPreferences("spn_custom_preference", Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defaultValue) {
        String value = prefs().getString(key, defaultValue);
        return value == null ? defaultValue : value;
    }

    public static void putString(String key, String value) {
        // apply() makes the value visible to getString at once and writes it to disk in the
        // background.
        prefs().edit().putString(key, value).apply();
    }
}
