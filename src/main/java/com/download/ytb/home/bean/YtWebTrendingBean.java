/*
 * Walks a JSON array of page data depth-first, turns every object found under the key
 * videoRenderer into an ItemBean, and appends the beans that pass a filter to the inherited
 * dataList. The entry points turn a string, or a file on external storage, into a JSONArray and
 * hand it to the inherited analysisIterationt_a. analysisIterationt_o descends through nested
 * objects and arrays until it reaches a video entry. analysisVideoRendererUnit then fills that
 * entry through the inherited parse helpers and filters it.
 */
package com.download.ytb.home.bean;

import android.os.Environment;
import android.text.TextUtils;

import com.common.unit.ALog;
import com.common.unit.Tools;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class YtWebTrendingBean extends YtWebBaseBean {

    // key of a single video entry in the page JSON
    static final String key_videoRenderer = "videoRenderer";
    static SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");


    public YtWebTrendingBean() {
        super();
    }

    /**
     * Reads foryou.txt from the root of external storage and parses it like any JSON string; the
     * parsed entries land in dataList and the returned list is discarded.
     */
    public void analysis() {
        String localPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/foryou.txt";
        String readLine = Tools.readFile(new File(localPath));
        analysis(readLine);
    }

    /**
     * Null or empty input is ignored. A string that is not a JSON array throws inside the try, is
     * only logged, and leaves dataList as it was.
     */
    public void analysisToYTBean(String jsonStr) {
        if (jsonStr == null || jsonStr.equals("")) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            analysisIterationt_a(jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null for null or empty input and a new list otherwise; the walk adds parsed entries
     * to the inherited dataList, so callers read them from there.
     */
    public List<YtWebTrendingBean> analysis(String jsonStr) {
        if (jsonStr == null || jsonStr.equals("")) {
            return null;
        }
        ALog.i("YtWebTrendingBean-analysis-01-time->" + System.currentTimeMillis());
        List<YtWebTrendingBean> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(jsonStr);
            analysisIterationt_a(jsonArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        ALog.i("YtWebTrendingBean-analysis-list.size()->" + list.size());
        ALog.i("YtWebTrendingBean-analysis-99-time->" + System.currentTimeMillis());
        return list;
    }


    @Override
    protected void analysisIterationt_o(JSONObject o) {
        if (o == null) {
            return;
        }
        try {
            Iterator<String> iterator = o.keys();
            String key;
            Object value;
            while (iterator.hasNext()) {
                key = iterator.next();
                if (key_videoRenderer.equals(key)) {
                    JSONObject jsonObject = o.optJSONObject(key);
                    analysisVideoRendererUnit(jsonObject);
                } else {
                    value = o.opt(key);
                    if (value instanceof JSONObject) {
                        analysisIterationt_o((JSONObject) value);
                    } else if (value instanceof JSONArray) {
                        analysisIterationt_a((JSONArray) value);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * All parse helpers write into the same bean, and parseThumbnailOverlayStyle must run before
     * the check below, which reads its result. Example: a bean styled LIVE is dropped even with
     * length, publish time and short view count set, and a non-live bean missing any one of those
     * three is dropped as well.
     */
    private void analysisVideoRendererUnit(JSONObject jsonObject) {

        ItemBean bean = new ItemBean();
        parseVideoId(jsonObject, bean);
        parseThumb(jsonObject, bean);
        parseTitle(jsonObject, bean);
        parseDescriptionSnippet(jsonObject, bean);
        parseLongBylineText(jsonObject, bean);
        parsePublishedTimeText(jsonObject, bean);
        parseLengthText(jsonObject, bean);
        parseViewCountText(jsonObject, bean);
        parseOwnerText(jsonObject, bean);
        parseShortBylineText(jsonObject, bean);
        parseShortViewCountText(jsonObject, bean);
        parseChannelThumb(jsonObject, bean);

        parseThumbnailOverlayStyle(jsonObject, bean);

        // skip live streams and entries missing length, publish time or view count
        if (!"LIVE".equals(bean.thumbnailOverlayStyle)) {
            if (!TextUtils.isEmpty(bean.length)
                    && !TextUtils.isEmpty(bean.publishedTime)
                    && !TextUtils.isEmpty(bean.shortViewCount)
            ) {
                dataList.add(bean);
            }
        }
    }

}
