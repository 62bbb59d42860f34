/*
 * Stand-in for com.tx.webkit.extension.WebviewConfigDelegate of the browser-engine SDK the app was written for (that SDK
 * cannot be had): the app's answers to the engine's set-up questions.
 */
package com.tx.webkit.extension;

public abstract class WebviewConfigDelegate {

    public boolean isMultiProcessEnabled() {
        return false;
    }

    public boolean isCustomPasswordManager() {
        return false;
    }
}
