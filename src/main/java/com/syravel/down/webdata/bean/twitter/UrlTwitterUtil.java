/*
 * Tests URL strings for substrings and, on every match, records the current epoch milliseconds in
 * the shared static lasttime; a failed test leaves lasttime as it was.
 */
package com.syravel.down.webdata.bean.twitter;

import android.text.TextUtils;

public class UrlTwitterUtil {

    public static long lasttime;

    public static boolean isAddJsUrl(String url) {
        // Null or empty input fails, and a URL containing twitter.com/home fails even when it also
        // contains photo.
        if (!TextUtils.isEmpty(url) && url.contains("twitter.com") && url.contains("photo")
                && !url.contains("twitter.com/home")) {
            lasttime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    public static boolean isTwitter(String url) {
        if (!TextUtils.isEmpty(url) && url.contains("twitter.com")) {
            lasttime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }
}
