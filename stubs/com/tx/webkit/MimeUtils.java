/*
 * Stand-in for com.tx.webkit.MimeUtils of the browser-engine SDK the app was written for (that SDK cannot be
 * had): the extension of a MIME type, as the system's table.
 */
package com.tx.webkit;

public class MimeUtils {

    public static String guessExtensionFromMimeType(String mimeType) {
        return android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }
}
