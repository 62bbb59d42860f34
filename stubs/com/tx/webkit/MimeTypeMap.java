/*
 * Stand-in for com.tx.webkit.MimeTypeMap of the browser-engine SDK the app was written for (that SDK cannot be
 * had): file extensions and MIME types, as the system's table.
 */
package com.tx.webkit;

public class MimeTypeMap {

    private static final MimeTypeMap sInstance = new MimeTypeMap();

    public static MimeTypeMap getSingleton() {
        return sInstance;
    }

    public static String getFileExtensionFromUrl(String url) {
        return android.webkit.MimeTypeMap.getFileExtensionFromUrl(url);
    }

    public String getExtensionFromMimeType(String mimeType) {
        return android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
    }
}
