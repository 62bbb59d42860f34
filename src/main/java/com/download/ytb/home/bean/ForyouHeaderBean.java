/*
 * Holder pairing an int res with a name string; it has no behavior.
 */
package com.download.ytb.home.bean;

public class ForyouHeaderBean {
    public int res;
    public String name;
}
