/*
 * Parses a JSON response into ItemBean entries kept in the inherited dataList. analysis feeds it
 * the text of a file, and parse tries the text first as a JSON array and then as a JSON object,
 * handing it to the inherited analysisIterationt_a or analysisIterationt_o. parseContents turns
 * one object into an item and keeps it only when it passes the filter.
 */
package com.download.ytb.home.bean;

import android.os.Environment;
import android.text.TextUtils;

import com.common.unit.Tools;
import com.google.android.exoplayer3.util.Log;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YtWebMineSubBean extends YtWebBaseBean {

    /**
     * Reads sub.json from the root of external storage through Tools.readFile and parses it. The
     * path is fixed, so the file must sit exactly there, and a null or empty result makes parse
     * return at once.
     */
    public void analysis(){
        String path= Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"sub.json";
        String result= Tools.readFile(new File(path));
        parse(result);
    }

    /**
     * Array first, object second: the array attempt's exception is printed before the object
     * fallback runs, so an object response still logs one stack trace. Unlike YtWebForyouBean, no
     * key_richGridRenderer is set here.
     */
    public void parse(String response) {
        if (response == null || response.equals("")) return;
        try {
            JSONArray jsonArray = new JSONArray(response);
            analysisIterationt_a(jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                JSONObject jsonObject = new JSONObject(response);
                analysisIterationt_o(jsonObject);
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }

        // Logs the identity hash of dataList, so two log lines show whether the same list instance
        // was filled.
        Log.d("mtest", "" + dataList.hashCode());
    }

    /**
     * isWatched and the accessibility label are parsed but play no part in the filter below; any
     * exception thrown by a helper is caught here and drops only this item.
     */
    protected void parseContents(JSONObject cObj) {
        if (cObj == null) {
            return;
        }
        try {
            YtWebBaseBean.ItemBean itemBean = new YtWebBaseBean.ItemBean();
            parseTitle(cObj, itemBean);
            parseThumb(cObj, itemBean);
            parseShortBylineText(cObj, itemBean);
            parseLengthText(cObj, itemBean);
            parseShortViewCountText(cObj, itemBean);
            parseIsWatched(cObj, itemBean);

            parseVideoId(cObj, itemBean);
            parseChannelThumb(cObj, itemBean);
            parsePublishedTimeText(cObj, itemBean);
            parseAccessibilityLabel(cObj, itemBean);
            parseThumbnailOverlayStyle(cObj, itemBean);

            // Example: shortViewCount "12K", length "10:02", publishedTime "3 weeks ago" and style
            // "DEFAULT" means the item is added, while the same values with style "LIVE" mean it
            // is skipped.
            if("LIVE".equals(itemBean.thumbnailOverlayStyle)||TextUtils.isEmpty(itemBean.length)||TextUtils.isEmpty(itemBean.publishedTime)||TextUtils.isEmpty(itemBean.shortViewCount)){
                //当为直播或者、长度为空、发表时间为空、查看次数为空，都不显示这条item
            }else{
                dataList.add(itemBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void parseContentsOld(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() <= 0) return;

        try {
            for (int a = 0; a < jsonArray.length(); a++) {
                JSONObject jobj = (JSONObject) jsonArray.get(a);
                if (jobj == null) continue;
                JSONObject cObj = jobj.optJSONObject("itemSectionRenderer");
                if (cObj == null) {
                    if (a == jsonArray.length() - 1) {
                        parseContinuations(jobj);
                    }
                    continue;
                }
                JSONArray contentArr = cObj.getJSONArray("contents");
                if (contentArr != null && contentArr.length() > 0) {
                    JSONObject pe = (JSONObject) contentArr.get(0);
                    if (pe == null) continue;
                    JSONObject videoWithContextRenderer = pe.optJSONObject("videoWithContextRenderer");
                    if (videoWithContextRenderer == null) continue;

                    YtWebBaseBean.ItemBean itemBean = new YtWebBaseBean.ItemBean();
                    parseTitle(videoWithContextRenderer, itemBean);
                    parseThumb(videoWithContextRenderer, itemBean);
                    parseShortBylineText(videoWithContextRenderer, itemBean);
                    parseLengthText(videoWithContextRenderer, itemBean);
                    parseShortViewCountText(videoWithContextRenderer, itemBean);
                    parseIsWatched(videoWithContextRenderer, itemBean);

                    parseVideoId(videoWithContextRenderer, itemBean);
                    parseChannelThumb(videoWithContextRenderer, itemBean);
                    parsePublishedTimeText(videoWithContextRenderer, itemBean);
                    parseAccessibilityLabel(videoWithContextRenderer, itemBean);
                    parseThumbnailOverlayStyle(videoWithContextRenderer, itemBean);

                    if("LIVE".equals(itemBean.thumbnailOverlayStyle)||TextUtils.isEmpty(itemBean.length)||TextUtils.isEmpty(itemBean.publishedTime)||TextUtils.isEmpty(itemBean.shortViewCount)){
                        //当为直播或者、长度为空、发表时间为空、查看次数为空，都不显示这条item
                    }else{
                        dataList.add(itemBean);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
