package com.syrenor.spn;

import android.content.Context;

import com.common.unit.FlurryUtil;
import com.tx.webkit.extension.SdkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * The browser's event points. An event has a name and up to four positional values (action, where
 * it happened, the attribute and an extra value); values left null are not sent. Events go out
 * through FlurryUtil.
 */
public class DottingUtil {

    private static final String[] KEYS = {"action", "from", "arrt", "extra"};

    public static void onEvent(Context context, String event, String... values) {
        onEvent(event, values);
    }

    public static void onEvent(String event, String... values) {
        Map<String, String> parameters = new HashMap<>();
        if (values != null) {
            for (int i = 0; i < values.length && i < KEYS.length; i++) {
                if (values[i] != null) {
                    parameters.put(KEYS[i], values[i]);
                }
            }
        }
        FlurryUtil.logEvent(event, parameters);
    }

    public static void onEvent(Context context, String event, Map<String, String> parameters) {
        FlurryUtil.logEvent(event, parameters);
    }

    /** Which web engine the browser runs on, sent once the engine has loaded. */
    public static void setKernelDotting() {
        FlurryUtil.logEvent("sdj_kernel", "kernel", SdkManager.useSystemWebView() ? "system" : "sdk");
    }
}
