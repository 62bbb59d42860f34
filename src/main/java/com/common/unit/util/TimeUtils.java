/*
 * Returns the current local time as yyyy-MM-ddTHH:mm:ss followed by the zone offset, or an empty
 * string on failure.
 */
package com.common.unit.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @Desc :时间转换工具类
 */
public class TimeUtils {


    /**
     * 获取带时区的标准时间
     * @return
     */
    public static  String parseTimeStandardZone() {
        String timeZoneStr = "";
        try {
            Date now = new Date();
            // '&' is replaced with 'T' afterwards because SimpleDateFormat rejects an unquoted T;
            // %tz then appends an offset like +0800.
            String N = new SimpleDateFormat("yyyy-MM-dd&HH:mm:ss").format(now);
            N = N.replace("&", "T");
            timeZoneStr = String.format("%tz", now);
            timeZoneStr = N + timeZoneStr;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeZoneStr;
    }
}
