/*
 * Holds one shortcut site parsed from JSON by Gson: a title, a url, and an icon string turned into
 * a Uri on each request.
 */
package com.syrenor.spn.home.gridsite;

import android.net.Uri;

public class NormalSiteCellEntity {
    String title;
    String icon;
    String url;

    public Uri getIcon() {
        return Uri.parse(icon);
    }

    @Override
    public String toString() {
        return "NormalSiteCellEntity{" +
                "title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
