/*
 * Stand-in for com.tx.webkit.DownloadListener of the browser-engine SDK the app was written for (that SDK cannot be
 * had): told of a download a page starts.
 */
package com.tx.webkit;

public interface DownloadListener extends android.webkit.DownloadListener {
}
