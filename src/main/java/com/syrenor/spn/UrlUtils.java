package com.syrenor.spn;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * URL checks and rewrites of the browser: what the address bar takes for a URL, how it is completed,
 * hosts, favicon addresses and the short form shown in lists.
 */
public class UrlUtils {

    /** URLs the WebView loads itself (web, file, inline data, about, javascript and user@host forms). */
    public static final Pattern ACCEPTED_URI_SCHEMA = Pattern.compile(
            "(?i)((?:http|https|file)://|(?:inline|data|about|javascript):|(?:.*:.*@))(.*)");

    private static final String VPN_ERROR_PAGE = "android_asset/error_vpn_page.dat";

    public static boolean isNetUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String url = text.trim();
        if (url.isEmpty() || url.contains(" ")) {
            return false;
        }
        return ACCEPTED_URI_SCHEMA.matcher(url).matches() || android.util.Patterns.WEB_URL.matcher(url).matches();
    }

    /** Adds "http://" to an address typed without a scheme; a lower-case scheme is kept as typed. */
    public static String fixUrlIfNeeded(String url) {
        String fixed = url.trim();
        if (fixed.isEmpty() || ACCEPTED_URI_SCHEMA.matcher(fixed).matches() || fixed.contains("://")) {
            return fixed;
        }
        return "http://" + fixed;
    }

    public static boolean isHttpOrHttps(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }

    public static boolean isFtpUrl(String url) {
        return url != null && url.toLowerCase(Locale.ROOT).startsWith("ftp://");
    }

    public static boolean isValidUrl(String url) {
        return URLUtil.isValidUrl(url);
    }

    public static boolean isVPNErrorUrl(String url) {
        return url != null && url.contains(VPN_ERROR_PAGE);
    }

    public static String getUrlHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        return Uri.parse(url).getHost();
    }

    /** A link that leads nowhere when followed: "#" or a script call such as javascript:void(0). */
    public static boolean isVoidLink(String url) {
        String link = url.trim();
        return link.equals("#") || link.toLowerCase(Locale.ROOT).startsWith("javascript:");
    }

    /** The site's /favicon.ico, on the scheme and host of the given URL. */
    public static String getHostDefaultIconUrl(String url) {
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "http" : uri.getScheme();
        String host = uri.getHost() == null ? "" : uri.getHost();
        return scheme + "://" + host + "/favicon.ico";
    }

    public static String removeHttpOrHttps(String url) {
        if (url == null) {
            return null;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        if (lower.startsWith("https://")) {
            return url.substring("https://".length());
        }
        if (lower.startsWith("http://")) {
            return url.substring("http://".length());
        }
        return url;
    }

    /** The short form shown in lists: no http(s) scheme and no trailing slash. */
    public static String stripUrl(String url) {
        String stripped = removeHttpOrHttps(url);
        if (stripped != null && stripped.endsWith("/")) {
            stripped = stripped.substring(0, stripped.length() - 1);
        }
        return stripped;
    }

    /** The file extension of the URL's path, without the dot; empty when the path has none. */
    public static String guessDownloadFileType(String url) {
        if (url == null) {
            return "";
        }
        String path = Uri.parse(url).getPath();
        String extension = MimeTypeMap.getFileExtensionFromUrl(path == null ? url : path.replace(" ", "%20"));
        return extension == null ? "" : extension;
    }
}
