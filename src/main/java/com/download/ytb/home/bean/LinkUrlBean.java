/*
 * Wraps a list of link entries, each holding thumb, domain, sort and title strings, with a
 * validity check and a copy method.
 */
package com.download.ytb.home.bean;

import android.text.TextUtils;

import java.util.List;

public class LinkUrlBean {
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        return "LinkUrlBean{" +
                "list=" + list +
                '}';
    }

    public static class ListBean {
        public ListBean(String thumb, String domain, String sort, String title) {
            this.thumb = thumb;
            this.domain = domain;
            this.sort = sort;
            this.title = title;
        }

        public String thumb;
        public String domain;
        public String sort;
        public String title;

        /**
         * True only when domain, title and thumb are all non-null and non-empty, and sort is not
         * checked: new ListBean("a.png", "x.com", null, "X") passes, while the same call with
         * title "" fails.
         */
        public boolean check() {
            return !TextUtils.isEmpty(domain) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(thumb);
        }


        @Override
        public String toString() {
            return "ListBean{" +
                    "thumb='" + thumb + '\'' +
                    ", domain='" + domain + '\'' +
                    ", sort='" + sort + '\'' +
                    ", title='" + title + '\'' +
                    '}';
        }

        /**
         * Copies through the constructor rather than super.clone(), so no Cloneable is needed and
         * no CloneNotSupportedException can arise; the four strings are shared, which causes no
         * aliasing trouble because String is immutable.
         */
        @Override
        public ListBean clone() {
            return new ListBean(thumb, domain, sort, title);
        }
    }
}
