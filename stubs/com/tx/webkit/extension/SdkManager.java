/*
 * Stand-in for com.tx.webkit.extension.SdkManager of the browser-engine SDK the app was written for (that SDK
 * cannot be had): sets the web engine up. The engine here is the system WebView, which is there from the
 * start: once a state listener is set it is told the engine has loaded (on the main thread for the UI
 * call). useSystemWebView() is false: this SDK is the engine, and it delivers the engine's password
 * callbacks (WebViewExtensionClient), so the app's own password store is used.
 */
package com.tx.webkit.extension;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

public class SdkManager {

    private static final String SYSTEM_KERNEL = "system";

    private static Application sApplication;
    private static WebviewConfigDelegate sDelegate;

    public static void setApplicationContext(Application application) {
        sApplication = application;
    }

    public static void setDelegate(WebviewConfigDelegate delegate) {
        sDelegate = delegate;
    }

    public static void setStateListener(final WebviewStateListener listener) {
        if (listener == null) {
            return;
        }
        listener.onKernelLoadUpdateOnThread(SYSTEM_KERNEL);
        listener.onKernelLoadFinishOnThread(SYSTEM_KERNEL, 1);
        new Handler(Looper.getMainLooper()).post(listener::onKernelLoadFinishOnUIThread);
    }

    public static boolean useSystemWebView() {
        return false;
    }
}
