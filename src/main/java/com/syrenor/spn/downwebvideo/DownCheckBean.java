/*
 * Turns parser output into the rows of the download picker. parseList accepts a JSON array, or an
 * object holding one under "list", and maps each object with fromJson. fromEntries takes a mixed
 * list of beans, extractor streams, maps or JSON text. Both fill a missing format from the
 * address's file extension, falling back to a fixed default for each kind.
 */
package com.syrenor.spn.downwebvideo;

import android.net.Uri;

import com.syrenor.spn.utils.file.FileManager;
import com.syravel.down.webdata.bean.WebDownInfo;
import com.syravel.down.webdata.bean.ins.EdgesBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.stream.AudioStream;
import org.schabi.newpipe.extractor.stream.VideoStream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One selectable variant of a parsed page in the download picker.
 * <p>
 * A page parser hands its variants as JSON, either an array or an object whose "list" holds the
 * array (the page marks its text with "v2mate", which is removed first). Each entry is
 * {"url", "resolution", "format", "size", "audio_url", "audio_format"}; the parsed streams of a
 * {@link WebDownInfo} are entries of the same form (JSON text, maps or beans) or the extractor's streams.
 */
public class DownCheckBean {
    public String downloadurl;
    public String resolution;
    public String format;
    public String name;
    public String downloadaudiourl;
    public String audioformat;
    public String tag;
    public String videoSizeShow;
    public boolean checked;
    /**
     * Bytes; 2 marks a variant whose size probe failed.
     */
    public long size;
    public long videosize;
    public long audiosize;

    /**
     * The three parsers below make the same call with no tag, so their sizes are read as numbers.
     */
    public static List<DownCheckBean> parsePornJSON(String json) {
        return parseList(json, null);
    }

    public static List<DownCheckBean> parseSqJSON(String json) {
        return parseList(json, null);
    }

    public static List<DownCheckBean> parseTikTokJSON(String json) {
        return parseList(json, null);
    }

    /**
     * Film variants show their size as given ("size" is text such as "1.2G").
     */
    public static List<DownCheckBean> parseMovieDownJSON(String json) {
        return parseList(json, "movie_down");
    }

    /**
     * Yields at most one image bean; a missing bean, node or display address gives an empty list.
     */
    public static List<DownCheckBean> getInsCheckBean(EdgesBean edgesBean) {
        List<DownCheckBean> list = new ArrayList<>();
        if (edgesBean == null || edgesBean.node == null || edgesBean.node.display_url == null) {
            return list;
        }
        DownCheckBean bean = new DownCheckBean();
        bean.name = "Instagram_";
        bean.downloadurl = edgesBean.node.display_url;
        bean.format = formatOf(bean.downloadurl, "jpg");
        list.add(bean);
        return list;
    }

    public static List<DownCheckBean> getYoutubeVideoResCheckBean(WebDownInfo webDownInfo) {
        return webDownInfo == null ? new ArrayList<>() : fromEntries(webDownInfo.videos, "mp4");
    }

    public static List<DownCheckBean> getYoutubeAudioResCheckBean(List<Object> audios) {
        return fromEntries(audios, "m4a");
    }

    private static List<DownCheckBean> fromEntries(List<Object> entries, String defaultFormat) {
        List<DownCheckBean> list = new ArrayList<>();
        if (entries == null) {
            return list;
        }
        for (Object entry : entries) {
            try {
                DownCheckBean bean;
                if (entry instanceof DownCheckBean) {
                    // A bean entry is used as is, the same object, and may get its format filled
                    // in below.
                    bean = (DownCheckBean) entry;
                } else if (entry instanceof VideoStream) {
                    bean = new DownCheckBean();
                    bean.downloadurl = ((VideoStream) entry).getUrl();
                    bean.resolution = ((VideoStream) entry).getResolution();
                    bean.format = "mp4";
                } else if (entry instanceof AudioStream) {
                    bean = new DownCheckBean();
                    bean.downloadurl = ((AudioStream) entry).getUrl();
                    // Bitrate is shown in whole kilobits by integer division, e.g. 128000 becomes
                    // "128k" and 95999 becomes "95k".
                    bean.resolution = ((AudioStream) entry).getAverageBitrate() / 1000 + "k";
                    bean.format = "m4a";
                } else if (entry instanceof Map) {
                    bean = fromJson(new JSONObject((Map<?, ?>) entry), null);
                } else if (entry != null) {
                    bean = fromJson(new JSONObject(entry.toString()), null);
                } else {
                    continue;
                }
                if (bean.format == null || bean.format.isEmpty()) {
                    bean.format = formatOf(bean.downloadurl, defaultFormat);
                }
                list.add(bean);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    private static List<DownCheckBean> parseList(String json, String tag) {
        List<DownCheckBean> list = new ArrayList<>();
        if (json == null || json.isEmpty()) {
            return list;
        }
        try {
            // The marker is removed and spaces are trimmed before the first character picks the
            // parser.
            String text = json.replace("v2mate", "").trim();
            // An object without a "list" array gives null and so an empty result. Text that is
            // neither form throws, which also yields an empty list.
            JSONArray array = text.startsWith("[") ? new JSONArray(text) : new JSONObject(text).optJSONArray("list");
            if (array == null) {
                return list;
            }
            for (int i = 0; i < array.length(); i++) {
                // Entries that aren't objects are skipped silently.
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    list.add(fromJson(item, tag));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    private static DownCheckBean fromJson(JSONObject item, String tag) {
        DownCheckBean bean = new DownCheckBean();
        bean.tag = tag;
        bean.downloadurl = item.optString("url");
        bean.resolution = item.optString("resolution");
        // Without a "format" key, the address's extension is used, else mp4. Without a "url" key,
        // the address is an empty string.
        bean.format = item.optString("format", formatOf(bean.downloadurl, "mp4"));
        if ("movie_down".equals(tag)) {
            bean.videoSizeShow = item.optString("size");
        } else {
            // A missing size is stored as 0.
            bean.size = item.optLong("size", 0L);
        }
        String audioUrl = item.optString("audio_url");
        // The audio fields stay null unless "audio_url" is present and not empty; its format falls
        // back the same way, ending at m4a.
        if (!audioUrl.isEmpty()) {
            bean.downloadaudiourl = audioUrl;
            bean.audioformat = item.optString("audio_format", formatOf(audioUrl, "m4a"));
        }
        return bean;
    }

    private static String formatOf(String url, String defaultFormat) {
        if (url == null) {
            return defaultFormat;
        }
        // Only the path part is examined, so a query such as ?f=a.mp4 does not affect the result.
        String ext = FileManager.getExtensionName(Uri.parse(url).getPath());
        return ext.isEmpty() ? defaultFormat : ext;
    }
}
