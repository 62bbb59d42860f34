/*
 * Logging entry point whose d method discards both arguments, so calls through it print nothing.
 */
package us.zaltemex.common.utils;

public class LogUtils {
    public static void d(String tag, String msg){
    }
}
