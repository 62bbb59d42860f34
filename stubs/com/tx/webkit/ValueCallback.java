/*
 * Stand-in for com.tx.webkit.ValueCallback of the browser-engine SDK the app was written for (that SDK cannot be
 * had): a result handed back later by the engine.
 */
package com.tx.webkit;

public interface ValueCallback<T> extends android.webkit.ValueCallback<T> {
}
