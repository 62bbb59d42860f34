/*
 * Bean with the inherited hasParsed flag and a list of URL strings.
 */
package com.download.ytb.home.movie.bean;

import java.util.ArrayList;

public class MovieWeb2UrlsBean extends MovieBaseBean {
    public ArrayList<String> urlList;
}
