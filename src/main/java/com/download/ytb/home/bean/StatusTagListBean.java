/*
 * Three-level holder: dl_status_taglist wraps a list whose entries carry link, src_url, title,
 * icon, sort and checked, all kept as strings.
 */
package com.download.ytb.home.bean;

import java.util.List;

public class StatusTagListBean {
    public DlStatusTaglistBean dl_status_taglist;

    public static class DlStatusTaglistBean {
        public List<ListBean> list;

        public static class ListBean {
            public String link;
            public String src_url;
            public String title;
            public String icon;
            public String sort;
            public String checked;
        }
    }
}
