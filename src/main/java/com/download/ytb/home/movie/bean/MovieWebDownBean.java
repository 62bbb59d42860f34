/*
 * Groups what is collected from the movie pages: one first-page bean, its URL list, and
 * second-page beans that each hold download options.
 */
package com.download.ytb.home.movie.bean;

import java.util.ArrayList;

public class MovieWebDownBean {
    public WebBean web1Bean;//第一个网页解析出的页面
    public MovieWeb2UrlsBean web2UrlsBean;//第一个网页保存m3u8 的地址

    public ArrayList<WebBean> web2BeanList;//从第二个网页页面解析出下载地址

    public static class WebBean extends MovieBaseBean{
        public String url;
        public ArrayList<MovieWeb2DownUrlsBean> resultList = new ArrayList<>();
    }
}
