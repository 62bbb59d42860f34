/*
 * Stand-in for com.tx.webkit.extension.WebviewStateListener of the browser-engine SDK the app was written for (that SDK
 * cannot be had): told when the web engine has loaded.
 */
package com.tx.webkit.extension;

public interface WebviewStateListener {

    void onKernelLoadUpdateOnThread(String version);

    void onKernelLoadFinishOnThread(String name, int isActive);

    void onKernelLoadFinishOnUIThread();
}
