/*
 * Adds grouped results on top of YtWebBaseBean: typeList holds YtWebTypeBean groups, each with a
 * title, a subtitle and its own item list, and two helpers read the first text run of an object's
 * title or subtitle.
 */
package com.download.ytb.home.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YtWebMultiTypeBaseBean extends YtWebBaseBean {
    public ArrayList<YtWebTypeBean> typeList = new ArrayList<YtWebTypeBean>();

    /**
     * Always returns a new bean. title stays null when "title" or its "runs" is missing or empty,
     * and a first run that is not an object raises an exception that is caught and printed.
     */
    protected YtWebTypeBean parseTypeTitle(JSONObject items) {
        YtWebTypeBean typeBean = new YtWebTypeBean();
        JSONObject titleObj = items.optJSONObject("title");
        if (titleObj != null) {
            JSONArray jsonArray = titleObj.optJSONArray("runs");
            if (jsonArray != null && jsonArray.length() > 0) {
                try {
                    typeBean.title = jsonArray.optJSONObject(0).optString("text");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return typeBean;
    }

    /**
     * Same first-run rule as parseTypeTitle, writing into the given bean's subtitle.
     */
    protected void parseSubtitle(YtWebTypeBean typeBean, JSONObject cObj) {
        JSONObject subObj = cObj.optJSONObject("subtitle");
        if (subObj != null) {
            JSONArray jsonArray = subObj.optJSONArray("runs");
            if (jsonArray != null && jsonArray.length() > 0) {
                try {
                    typeBean.subtitle = jsonArray.optJSONObject(0).optString("text");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static class YtWebTypeBean {
        public String title;
        public String subtitle;
        public ArrayList<ItemBean> dataList = new ArrayList<ItemBean>();
    }
}
