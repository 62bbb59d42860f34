/*
 * Formats a millisecond duration as MM:SS, or HH:MM:SS once it reaches an hour, with two-digit
 * fields and anything under one second shown as 00:01.
 */
package com.syrenor.videoplayer.utils;

import java.text.DecimalFormat;

public class TimeUtils {
    private static int HOURS = 60 * 60;

    /**
     * 格式化毫秒数成时长，不足1秒按1秒计
     */
    public static String transforSecond(int second) {
        second = second < 1000 ? 1000 : second;
        second = second / 1000;
        DecimalFormat format = new DecimalFormat("00");
        StringBuilder builder = new StringBuilder();
        // 3725000 ms gives 3725 s, one hour, then 125 s left: 01:02:05.
        int hours = second / HOURS;
        if (hours > 0) {
            builder.append(format.format(hours) + ":");
        }
        second = second % HOURS;

        builder.append(format.format(second / 60) + ":");
        builder.append(format.format(second % 60));
        return builder.toString();
    }
}
