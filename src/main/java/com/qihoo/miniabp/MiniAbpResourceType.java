/*
 * Integer codes for the kinds of network request, from MAIN_FRAME at 0 to
 * NAVIGATION_PRELOAD_SUB_FRAME at 20, with MAX_VALUE equal to the highest code.
 */
package com.qihoo.miniabp;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * SOURCE retention means the annotation only marks int values for source checks and leaves nothing
 * at runtime, while the constants stay usable as ordinary compile-time ints.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface MiniAbpResourceType {
    public static final int CSP_REPORT = 16;
    public static final int FAVICON = 12;
    public static final int FONT_RESOURCE = 5;
    public static final int IMAGE = 4;
    public static final int MAIN_FRAME = 0;
    public static final int MAX_VALUE = 20;
    public static final int MEDIA = 8;
    public static final int NAVIGATION_PRELOAD_MAIN_FRAME = 19;
    public static final int NAVIGATION_PRELOAD_SUB_FRAME = 20;
    public static final int OBJECT = 7;
    public static final int PING = 14;
    public static final int PLUGIN_RESOURCE = 17;
    public static final int PREFETCH = 11;
    public static final int SCRIPT = 3;
    public static final int SERVICE_WORKER = 15;
    public static final int SHARED_WORKER = 10;
    public static final int STYLESHEET = 2;
    public static final int SUB_FRAME = 1;
    public static final int SUB_RESOURCE = 6;
    public static final int WORKER = 9;
    public static final int XHR = 13;
}
