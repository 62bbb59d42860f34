package com.syrenor.base.util;

import android.webkit.URLUtil;

public class UrlUtils {

    public static String guessFileName(String url, String contentDisposition, String mimeType) {
        return URLUtil.guessFileName(url, contentDisposition, mimeType);
    }
}
