/*
 * Stand-in for com.tx.webkit.GeolocationPermissions of the browser-engine SDK the app was written for (that SDK cannot be
 * had): the answer to a page's location request.
 */
package com.tx.webkit;

public class GeolocationPermissions {

    public interface Callback extends android.webkit.GeolocationPermissions.Callback {
    }

    static Callback of(final android.webkit.GeolocationPermissions.Callback callback) {
        if (callback == null || callback instanceof Callback) {
            return (Callback) callback;
        }
        return callback::invoke;
    }
}
