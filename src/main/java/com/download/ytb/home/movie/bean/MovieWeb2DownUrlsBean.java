/*
 * Plain holder for one download option: URL, name, quality, size, extension.
 */
package com.download.ytb.home.movie.bean;

public class MovieWeb2DownUrlsBean {
    public String ext;
    public String size;
    public String quality;
    public String name;
    public String url;
}
