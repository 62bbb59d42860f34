/*
 * Stand-in for com.tx.webkit.extension.WebviewResultHandler of the browser-engine SDK the app was written for (that SDK
 * cannot be had): the user's answer to an engine question (save this login?).
 */
package com.tx.webkit.extension;

public interface WebviewResultHandler {

    void confirm();

    void cancel();
}
