/*
 * Stand-in for com.tx.webkit.extension.WebViewStaticsExtension of the browser-engine SDK the app was written for (that SDK
 * cannot be had): engine-wide settings.
 */
package com.tx.webkit.extension;

public class WebViewStaticsExtension {

    private static boolean sEphemeralCookie;

    /** Whether cookies are kept only in memory; the system cookie store does not take this setting. */
    public static void setEphemeralCookie(boolean ephemeral) {
        sEphemeralCookie = ephemeral;
    }
}
