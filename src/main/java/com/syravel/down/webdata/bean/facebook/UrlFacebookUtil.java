package com.syravel.down.webdata.bean.facebook;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlFacebookUtil {
    // CSS escape in a style attribute: a backslash, 1-6 hex digits and an optional space ("\3a " is ':')
    private static final Pattern CSS_ESCAPE = Pattern.compile("\\\\([0-9a-fA-F]{1,6}) ?");

    /**
     * The image URL of a background-image style, with its CSS escapes turned back into characters.
     */
    public static String facebookImgURL(String url) {
        if (url == null) {
            return null;
        }
        Matcher m = CSS_ESCAPE.matcher(url);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(Integer.parseInt(m.group(1), 16)))));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
