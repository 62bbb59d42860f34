/*
 * Parses a JSON response into titled groups in typeList. parseData sets key_richGridRenderer and
 * needCheckContents, then hands the JSON to the inherited traversal. parseContents reads one
 * object's title, subtitle and content, and parseItem picks each item's renderer, fills an
 * ItemBean and adds the finished group.
 */
package com.download.ytb.home.bean;

import com.google.android.exoplayer3.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

public class YtWebMusicBean extends YtWebMultiTypeBaseBean {
    /**
     * Same array-then-object fallback as the other beans, but only the object attempt's failure is
     * printed.
     */
    public void parseData(String response) {
        if (response == null || response.equals("")) return;
        key_richGridRenderer = "shelfRenderer";
        needCheckContents=false;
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
            // Logs the identity hash of typeList, the list parseItem fills.
            Log.d("mtest", "" + typeList.hashCode());
    }
    /**
     * No group is added when "content" is missing: the early return skips parseItem, and only
     * parseItem adds to typeList.
     */
    protected void parseContents(JSONObject cObj) {
        if (cObj == null) {
            return;
        }
        YtWebTypeBean typeBean = parseTypeTitle(cObj);
        parseSubtitle(typeBean, cObj);
        try {
            JSONObject realObj = cObj.optJSONObject("content");
            if (realObj == null) return;
            parseItem(typeBean, realObj);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void parseContinuation(JSONObject jObj) {
        if (jObj.has("continuations")) {
            parseContinuations(jObj);
        }
    }

    /**
     * A missing "items" array makes getJSONArray throw; that and any cast failure are caught, and
     * the group is then not added, even though it may already hold items.
     */
    private void parseItem(YtWebMultiTypeBaseBean.YtWebTypeBean typeBean, JSONObject realObj) {
        if (realObj == null) return;
        try {
            JSONObject verticalListRenderer = realObj.optJSONObject("verticalListRenderer");
            if(verticalListRenderer==null){
                verticalListRenderer = realObj.optJSONObject("horizontalListRenderer");
                if (verticalListRenderer == null) return;
            }
            JSONArray itemsArr = verticalListRenderer.getJSONArray("items");
            if (itemsArr == null || itemsArr.length() <= 0) return;
            // Example: three items where the second has none of the four renderer keys yield a
            // group of two; an empty items array returns before typeList.add.
            for (int a = 0; a < itemsArr.length(); a++) {
                JSONObject pe = (JSONObject) itemsArr.get(a);
                if (pe == null) continue;

                //先找出item
                JSONObject cObj = pe.optJSONObject("compactStationRenderer");
                // Renderer keys are tried in a fixed order, station, video, playlist, then grid
                // video, and the first one present is used.
                if (cObj == null) {
                    cObj = pe.optJSONObject("compactVideoRenderer");
                    if (cObj == null) {
                        cObj = pe.optJSONObject("compactPlaylistRenderer");
                        if (cObj == null) {
                            cObj = pe.optJSONObject("gridVideoRenderer");
                            if (cObj == null) continue;
                        }
                    }
                }
                ItemBean itemBean = new ItemBean();
                parseTitle(cObj, itemBean);
                parseDescription(cObj, itemBean);
                parseVideoCountText(cObj, itemBean);
                parseVideoCountShortText(cObj, itemBean);
                parseThumb(cObj, itemBean);
                parseVideoId(cObj, itemBean);
                parsePlaylistId(cObj, itemBean);
                parseVideoId(cObj, itemBean);
                parseLongBylineText(cObj, itemBean);
                parsePublishedTimeText(cObj, itemBean);
                parseViewCountText(cObj, itemBean);
                parseLengthText(cObj, itemBean);
                parseShortBylineText(cObj, itemBean);
                parseChannelThumb(cObj, itemBean);
                parseShortViewCountText(cObj, itemBean);
                parseThumbnailOverlayStyle(cObj, itemBean);
                parseAccessibilityLabel(cObj, itemBean);


                //添加到对应type
                typeBean.dataList.add(itemBean);
            }
            typeList.add(typeBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
