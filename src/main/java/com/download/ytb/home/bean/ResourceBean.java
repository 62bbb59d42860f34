/*
 * Holder of title, sort, two color strings and an int resource id.
 */
package com.download.ytb.home.bean;

public class ResourceBean {
    public String title;
    public String sort;
    public String srcColor;
    public String bgColor;
    public int resId;
}
