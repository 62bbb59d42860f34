/*
 * Serializable group made of a category, a next_page_token, a single movie, and two movie lists,
 * list and listMore.
 */
package com.download.ytb.home.bean;

import java.io.Serializable;
import java.util.List;

public class MovieNewDetailBean implements Serializable {
    public String category;
    public String next_page_token;

    public MovieNewItemBean movie;
    public List<MovieNewItemBean> list;
    public List<MovieNewItemBean> listMore;
}
