/*
 * Turns a JSON response into ItemBean entries in the inherited dataList. parseData and
 * parseLoginData hand the parsed JSON to the inherited analysisIterationt_a or
 * analysisIterationt_o, and parseContents builds one item from a single object and keeps it only
 * if it passes the filter.
 */
package com.download.ytb.home.bean;

import android.text.TextUtils;

import com.google.android.exoplayer3.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class YtWebForyouBean extends YtWebBaseBean {

    /**
     * Sets key_richGridRenderer to "videoRenderer" before walking; the input must be a JSON array,
     * because an object string throws in the JSONArray constructor, is caught and only printed,
     * and dataList is left unchanged.
     */
    public void parseData(String foryouData) {
        if (foryouData == null || foryouData.equals("")) return;
        key_richGridRenderer = "videoRenderer";
        try {
            JSONArray jsonArray = new JSONArray(foryouData);
            analysisIterationt_a(jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.d("mtest", "" + dataList.hashCode());
    }

    /**
     * Unlike parseData, this falls back to a JSONObject when the text is not an array, and it
     * keeps whatever key_richGridRenderer value is already set.
     */
    public void parseLoginData(String response) {
        if (response == null || response.equals("")) return;
        try {
            JSONArray jsonArray = new JSONArray(response);
            analysisIterationt_a(jsonArray);
        } catch (Exception e) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                analysisIterationt_o(jsonObject);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    protected void parseContents(JSONObject pe) {
        if (pe == null) return;
        try {
            YtWebBaseBean.ItemBean itemBean = new YtWebBaseBean.ItemBean();
            parseVideoId(pe, itemBean);
            parseThumb(pe, itemBean);
            parseTitle(pe, itemBean);
            parseDescriptionSnippet(pe, itemBean);
            parseLongBylineText(pe, itemBean);
            parsePublishedTimeText(pe, itemBean);
            parseLengthText(pe, itemBean);
            parseViewCountText(pe, itemBean);
            parseOwnerText(pe, itemBean);
            parseShortBylineText(pe, itemBean);
            parseShortViewCountText(pe, itemBean);
            parseChannelThumb(pe, itemBean);
            parseTrackingParams(pe, itemBean);
            parseThumbnailOverlayStyle(pe, itemBean);
            // Example: length "4:05", publishedTime "1 day ago", shortViewCount "2K" and a
            // non-LIVE style means the item is added, while the same item with an empty length is
            // dropped; "LIVE".equals also copes with a null style.
            if("LIVE".equals(itemBean.thumbnailOverlayStyle)||TextUtils.isEmpty(itemBean.length)||TextUtils.isEmpty(itemBean.publishedTime)||TextUtils.isEmpty(itemBean.shortViewCount)){
                //当为直播或者、长度为空、发表时间为空、查看次数为空，都不显示这条item
            }else{
                dataList.add(itemBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
