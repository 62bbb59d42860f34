/*
 * Parses a JSON response into titled groups in typeList. Its own analysisIterationt_o walks the
 * JSON tree, sending each shelfRenderer object to parseRealData and each object holding
 * continuations to parseContinuation. parseRealData reads title, subtitle and content, and the
 * two-argument parseContents picks each item's renderer among five and adds the finished group.
 */
package com.download.ytb.home.bean;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class YtWebNewsBean extends YtWebMultiTypeBaseBean {

    /**
     * Key matched against each JSON name in analysisIterationt_o to find a shelf.
     */
    private String key_shelfRenderer = "shelfRenderer";
    /**
     * Key that marks an object carrying continuation data.
     */
    private String key_continuation = "continuations";

    /**
     * Sets needCheckContents to false, then tries the text as a JSON array and, failing that, as
     * an object; only the object failure is printed.
     */
    public void parseData(String response) {
        if (response == null || response.equals("")) return;
        key_shelfRenderer = "shelfRenderer";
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
    }

    public void parseLoginData(String response) {
        if (response == null || response.equals("")) return;
        YtWebNewsBean tmp = new YtWebNewsBean();
        this.reloadContinuationData=tmp.reloadContinuationData;
        this.nextContinuationData=tmp.nextContinuationData;
    }

    @Override
    protected void analysisIterationt_o(JSONObject jobj) {
        if (jobj == null) return;
        try {
            Iterator<String> it = jobj.keys();

            while (it.hasNext()) {
                String name = it.next();
                if (key_shelfRenderer.equals(name)) {
                    parseRealData(jobj.optJSONObject(name));
                } else if (key_continuation.equals(name)) {
                    parseContinuation(jobj);
                } else {
                    Object obj = jobj.opt(name);
                    if (obj instanceof JSONObject) {
                        analysisIterationt_o((JSONObject) obj);
                    } else if (obj instanceof JSONArray) {
                        analysisIterationt_a((JSONArray) obj);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds a group from the shelf's title and subtitle; nothing is added if "content" is
     * missing.
     */
    private void parseRealData(JSONObject cObj) {
        if (cObj == null) {
            return;
        }
        YtWebTypeBean typeBean = parseTypeTitle(cObj);
        parseSubtitle(typeBean, cObj);
        try {
            JSONObject realObj = cObj.optJSONObject("content");
            if (realObj == null) return;
            parseContents(typeBean, realObj);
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
     * Overload taking the group. Like the music parser, it adds the group only after every item
     * has parsed, and a missing items array or a non-object item discards the whole group.
     */
    private void parseContents(YtWebMultiTypeBaseBean.YtWebTypeBean typeBean, JSONObject realObj) {
        if (realObj == null) return;
        try {
            JSONObject verticalListRenderer = realObj.optJSONObject("verticalListRenderer");
            if (verticalListRenderer == null) {
                verticalListRenderer = realObj.optJSONObject("horizontalListRenderer");
                if (verticalListRenderer == null) return;
            }
            JSONArray itemsArr = verticalListRenderer.getJSONArray("items");
            if (itemsArr == null || itemsArr.length() <= 0) return;
            for (int a = 0; a < itemsArr.length(); a++) {
                JSONObject pe = (JSONObject) itemsArr.get(a);
                if (pe == null) continue;

                //先找出item
                JSONObject cObj = pe.optJSONObject("compactStationRenderer");
                // Five renderer keys are tried in order, station, video, playlist, grid video,
                // then channel; the first present wins, and an item with none is skipped.
                if (cObj == null) {
                    cObj = pe.optJSONObject("compactVideoRenderer");
                    if (cObj == null) {
                        cObj = pe.optJSONObject("compactPlaylistRenderer");
                        if (cObj == null) {
                            cObj = pe.optJSONObject("gridVideoRenderer");
                            if (cObj == null) {
                                cObj = pe.optJSONObject("compactChannelRenderer");
                                if (cObj == null) continue;
                            }
                        }
                    }

                }
                // parseChannelId, parseDisplayName, parseSubscriberCountText and
                // parseTvBannerThumb run here in addition to the helpers the music parser uses.
                ItemBean itemBean = new ItemBean();
                parseChannelId(cObj, itemBean);
                parseDisplayName(cObj, itemBean);
                parseSubscriberCountText(cObj, itemBean);
                parseTitle(cObj, itemBean);
                parseDescription(cObj, itemBean);
                parseVideoCountText(cObj, itemBean);
                parseVideoCountShortText(cObj, itemBean);
                parseThumb(cObj, itemBean);
                parseTvBannerThumb(cObj, itemBean);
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
