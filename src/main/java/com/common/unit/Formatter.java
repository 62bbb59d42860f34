/*
 * Turns a byte count or a bit rate into a short readable string with a unit suffix. Both private
 * workers divide by 1024 while the value is above 900, stepping up at most five units, and then
 * pick decimal places by magnitude. The public entry points fix the non-short format and
 * Locale.US, so the decimal separator is always a dot. The Context is only checked for null, and a
 * null Context yields an empty string.
 */
package com.common.unit;

import android.content.Context;

import java.util.Locale;

public class Formatter {

    /**
     *  文件大小转换
     * @param context Context
     * @param size long
     * @return String
     */
    public static String formatFileSize(Context context, long size) {
        return formatFileSize(context, size, false, Locale.US);
    }

    /**
     *  文件大小转换
     * @param context Context
     * @param size long
     * @return String
     */
    private static String formatFileSize(Context context, long size, boolean shortFormat, Locale locale) {
        if (context == null) {
            return "";
        }
        // A step divides only when the current value is above 900. For example, 1500 becomes
        // 1500/1024 = 1.46 with KB, and 950000 becomes 927.7 KB and then 0.91 MB. Past PB there
        // are no more steps, so larger values keep growing in PB.
        float result = size;
        String suffix = "B";
        if (result > 900) {
            suffix = "KB";
            result /= 1024;
        }
        if (result > 900) {
            suffix = "MB";
            result /= 1024;
        }
        if (result > 900) {
            suffix = "GB";
            result /= 1024;
        }
        if (result > 900) {
            suffix = "TB";
            result /= 1024;
        }
        if (result > 900) {
            suffix = "PB";
            result /= 1024;
        }
        String value;
        // Values below 1, including zero and negative sizes that never enter a step, get two
        // decimals, so 0 gives "0.00B". With shortFormat false, values from 1 up to 100 also get
        // two decimals and values of 100 or more get none, so 500 gives "500B".
        if (result < 1) {
            value = String.format(locale, "%.2f", result);
        } else if (result < 10) {
            if (shortFormat) {
                value = String.format(locale, "%.1f", result);
            } else {
                value = String.format(locale, "%.2f", result);
            }
        } else if (result < 100) {
            if (shortFormat) {
                value = String.format(locale, "%.0f", result);
            } else {
                value = String.format(locale, "%.2f", result);
            }
        } else {
            value = String.format(locale, "%.0f", result);
        }
        return String.format("%s%s", value, suffix);
    }

    /**
     *  速率转换 (b/s)
     * @param context Context
     * @param size long
     * @return String
     */
    public static String formatFileSizeb(Context context, long size) {
        return formatFileSizeb(context, size, false, Locale.US);
    }

    /**
     *  速率转换 (b/s)
     * @param context Context
     * @param size long
     * @return String
     */
    private static String formatFileSizeb(Context context, long size, boolean shortFormat, Locale locale) {
        if (context == null) {
            return "";
        }
        // The thresholds and precision match formatFileSize; only the suffixes differ, using a
        // lower-case b with /s. For example, 2048 gives 2048/1024 = 2.0, shown as "2.00Kb/s".
        float result = size;
        String suffix = "b/s";
        if (result > 900) {
            suffix = "Kb/s";
            result /= 1024;
        }
        if (result > 900) {
            suffix = "Mb/s";
            result /= 1024;
        }
        if (result > 900) {
            suffix = "Gb/s";
            result /= 1024;
        }
        if (result > 900) {
            suffix = "Tb/s";
            result /= 1024;
        }
        if (result > 900) {
            suffix = "Pb/s";
            result /= 1024;
        }
        String value;
        if (result < 1) {
            value = String.format(locale, "%.2f", result);
        } else if (result < 10) {
            if (shortFormat) {
                value = String.format(locale, "%.1f", result);
            } else {
                value = String.format(locale, "%.2f", result);
            }
        } else if (result < 100) {
            if (shortFormat) {
                value = String.format(locale, "%.0f", result);
            } else {
                value = String.format(locale, "%.2f", result);
            }
        } else {
            value = String.format(locale, "%.0f", result);
        }
        return String.format("%s%s", value, suffix);
    }
}
