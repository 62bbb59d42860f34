/*
 * Holds one shared, mutable mid string that starts out empty.
 */
package com.download.ytb.net;

public class Config {
    public static String mid = "";
}
