/*
 * Parses a play-data payload delivered as a Java-escaped, quoted JSON string into a PlayBean
 * holding the duration, thumbnail, video variants and one audio URL. Each field group is read in
 * its own try, so a bad field keeps its default and the rest still parse; only a failure at the
 * top level returns null.
 */
package com.download.ytb.details.webjs;

import com.common.unit.ALog;
import com.common.unit.VideoResolution;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class WebJsAnalysis {

    public class PlayBean {

        public long duration;
        public String thumb;

        public List<VideoResolution> videoList = new ArrayList<>();
        public String audio_url;

        public String videoId;

    }

    public PlayBean onGetHtml(String html) {
        ALog.i("20201028p-WebJsAnalysis-onGetHtml-html_a->" + html);
        try {
            PlayBean mPlayBean = new PlayBean();

            // Unescaping turns \" into a plain quote, and the next step drops the first and last
            // characters, so "{\"thumb\":\"t\"}" becomes {"thumb":"t"}; input shorter than two
            // characters throws and yields null.
            String jsData = StringEscapeUtils.unescapeJava(html);

            jsData = jsData.substring(1, jsData.length() - 1);

            JSONObject jsonAll = new JSONObject(jsData);

            try {
                // A value such as "12.5" fails parseLong and leaves duration at 0.
                mPlayBean.duration = Long.parseLong(jsonAll.optString("duration", "0"));
            } catch (NumberFormatException e) { e.printStackTrace(); }

            // 封面
            try {
                mPlayBean.thumb = jsonAll.optString("thumb", "");
            } catch (Exception e) { e.printStackTrace(); }

            // 遍历video字段
            try {
                JSONArray jsonVideos = jsonAll.optJSONArray("videos");
                if (jsonVideos != null && jsonVideos.length() > 0) {
                    for (int index = 0; index < jsonVideos.length(); index++) {
                        JSONObject section = jsonVideos.optJSONObject(index);

                        // A missing url becomes the literal "0"; a missing quality parses to 0,
                        // and the entry is kept.
                        final String quality = section.optString("quality", "0");
                        final String url = section.optString("url", "0");
                        int quality_num = 0;
                        try {
                            // "720p" lowercases and splits at p to give 720, while "HD" throws and
                            // that entry is skipped. A null entry throws outside this try and ends
                            // the loop, keeping the entries already added.
                            quality_num = Integer.parseInt(quality.toLowerCase().split("p")[0]);
                        } catch (Exception e) { e.printStackTrace();
                            continue;
                        }

                        VideoResolution mVideoResolution = new VideoResolution(url, quality, quality_num);
                        mPlayBean.videoList.add(mVideoResolution);
                    }
                }
            } catch (Exception e) { e.printStackTrace(); }

            // 遍历audio字段
            try {
                JSONArray jsonAudios = jsonAll.optJSONArray("audios");
                if (jsonAudios != null && jsonAudios.length() > 0) {

                    for (int index = 0; index < jsonAudios.length(); index++) {
                        JSONObject section = jsonAudios.optJSONObject(index);

                        // The first non-empty url wins; a missing url defaults to "0", which
                        // counts as non-empty.
                        final String a_url = section.optString("url", "0");
                        if (a_url == null || a_url.equals("")) continue;

                        mPlayBean.audio_url = a_url;
                        break;
                    }

                }
            } catch (Exception e) { e.printStackTrace(); }

            ALog.i("20201028p-WebJsAnalysis-onGetHtml-99->");
            return mPlayBean;
        } catch (Exception e) { e.printStackTrace(); }
        return null;
    }




}
