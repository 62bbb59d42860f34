/*
 * Extracts one query parameter value from a URL string. urlSplit asks TruncateUrlPage for the text
 * after the question mark and splits it on ampersands into name-value pairs held in a map. It then
 * looks up the requested name. Every failure path returns an empty string instead of null.
 */
package org.schabi.newpipe.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UrlParseUtil {


    /**
     * Returns the last piece after splitting on "?", or null when the URL has no "?" or only one
     * character. For "a?b=1" the pieces are "a" and "b=1", so "b=1" is returned. With two question
     * marks only the text after the last one survives. A trailing "?" alone gives null, because
     * split drops trailing empty pieces.
     */
    private static String TruncateUrlPage(String strURL) {
        String[] arrSplit = null;

        strURL = strURL.trim();
        arrSplit = strURL.split("[?]");
        String strUrlPost = null;
        if (strURL.length() > 1 ) {
            if (arrSplit.length > 1) {
                for (int i = 1; i < arrSplit.length; i++) {
                    strUrlPost = arrSplit[i];
                }
            }
        }
        return strUrlPost;
    }

    /**
     * 通过请求连接和 参数名 获取想要的参数值
     * @param url 请求连接
     * @param key 参数名
     * @return 参数值
     */
    public static String urlSplit(String url, String key) {

        if(TextUtils.isEmpty(url) || TextUtils.isEmpty(key)){
            return "";
        }
        Map<String, String> mapRequest = new HashMap<>();

        String[] arrSplit = null;

        String strUrlParam = TruncateUrlPage(url);
        if (strUrlParam == null) {
            return "";
        }


        arrSplit = strUrlParam.split("[&]");
        for (String strSplit : arrSplit) {
            String[] arrSplitEqual = null;
            // A pair like "v=abc" gives "abc", and a bare "t" maps to an empty value. With extra
            // signs, as in "x=a=b", only "a" is kept. Duplicate names keep the last value, since
            // put overwrites.
            arrSplitEqual = strSplit.split("[=]");

            ///解析出键值
            if (arrSplitEqual.length > 1) {
                ///正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);

            } else {
                if (arrSplitEqual[0] != "") {
                    ///只有参数没有值，以空值加入
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }


        // A missing name yields an empty string, so callers cannot tell an absent parameter from
        // one whose value is empty.
        Set<Map.Entry<String, String>> set = mapRequest.entrySet();
        Iterator<Map.Entry<String, String>> iterator = set.iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> mapentry = (Map.Entry<String, String>) iterator.next();
            if (key.equals(mapentry.getKey()))
                return mapentry.getValue();
        }
        return "";
    }

}
