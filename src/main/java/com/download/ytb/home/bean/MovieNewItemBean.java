/*
 * Serializable flat record of one movie: every field is a public String except play_url, which is
 * a list of strings, and with no logic, every field stays null until assigned.
 */
package com.download.ytb.home.bean;

import java.io.Serializable;
import java.util.List;

public class MovieNewItemBean implements Serializable {
    public String title;
    public String shareImg;
    public String img;
    public String desc;
    public String duration;
    public String stars;
    public List<String> play_url;
    public String downflag;
    public String key;
    public String downParse;
    public String type;
    public String tag;
    public String target;
    public String name;
    public String lang;

    public String author;
    public String director;
    public String country;
    public String ml_id;
    public String year;
    public String site;
    public String imdb;
}
