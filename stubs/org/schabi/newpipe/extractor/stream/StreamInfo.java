// Stand-in for the stream extraction library org.schabi.newpipe.extractor (not served by any registry):
// reads a video page, takes the player answer the page carries (ytInitialPlayerResponse) and lists its
// directly playable streams, and the videos it lists beside it (ytInitialData). Streams the page hands
// out only in ciphered form are left out.
package org.schabi.newpipe.extractor.stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.schabi.newpipe.extractor.exceptions.ExtractionException;
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class StreamInfo {
    private static final String PLAYER_RESPONSE = "ytInitialPlayerResponse";
    private static final String INITIAL_DATA = "ytInitialData";

    private final String url;
    private String name = "";
    private String uploaderName = "";
    private String thumbnailUrl = "";
    private long duration;
    private long viewCount = -1;
    private final List<VideoStream> videoStreams = new ArrayList<>();
    private final List<AudioStream> audioStreams = new ArrayList<>();
    private final List<StreamInfoItem> relatedItems = new ArrayList<>();

    private StreamInfo(String url) {
        this.url = url;
    }

    public static StreamInfo getInfo(String url) throws IOException, ExtractionException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        connection.setRequestProperty("Accept-Language", "en");
        try {
            int code = connection.getResponseCode();
            String landed = connection.getURL().toString();
            if (code == 429 || landed.contains("/sorry/")) {
                throw new ReCaptchaException("reCaptcha challenge requested", landed);
            }
            if (code >= 400) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            return fromPage(url, read(connection.getInputStream()));
        } finally {
            connection.disconnect();
        }
    }

    static StreamInfo fromPage(String url, String page) throws ExtractionException {
        int marker = page.indexOf(PLAYER_RESPONSE);
        int start = marker < 0 ? -1 : page.indexOf('{', marker);
        if (start < 0) {
            throw new ExtractionException("no player response in " + url);
        }
        try {
            JSONObject player = new JSONObject(page.substring(start, objectEnd(page, start)));
            JSONObject playability = player.optJSONObject("playabilityStatus");
            if (playability != null && !"OK".equals(playability.optString("status", "OK"))) {
                throw new ExtractionException(playability.optString("reason", playability.optString("status")));
            }
            StreamInfo info = new StreamInfo(url);
            JSONObject details = player.optJSONObject("videoDetails");
            if (details != null) {
                info.name = details.optString("title", "");
                info.uploaderName = details.optString("author", "");
                info.duration = details.optLong("lengthSeconds", 0);
                info.viewCount = details.optLong("viewCount", -1);
                JSONArray thumbnails = details.optJSONObject("thumbnail") == null ? null
                        : details.optJSONObject("thumbnail").optJSONArray("thumbnails");
                if (thumbnails != null && thumbnails.length() > 0) {
                    info.thumbnailUrl = thumbnails.getJSONObject(thumbnails.length() - 1).optString("url", "");
                }
            }
            JSONObject streaming = player.optJSONObject("streamingData");
            if (streaming != null) {
                JSONArray formats = streaming.optJSONArray("formats");
                for (int i = 0; formats != null && i < formats.length(); i++) {
                    JSONObject format = formats.getJSONObject(i);
                    if (format.has("url")) {
                        info.videoStreams.add(new VideoStream(format.getString("url"), format.optString("qualityLabel", "")));
                    }
                }
                JSONArray adaptive = streaming.optJSONArray("adaptiveFormats");
                for (int i = 0; adaptive != null && i < adaptive.length(); i++) {
                    JSONObject format = adaptive.getJSONObject(i);
                    if (format.has("url") && format.optString("mimeType").startsWith("audio/")) {
                        info.audioStreams.add(new AudioStream(format.getString("url"), format.optInt("averageBitrate", format.optInt("bitrate"))));
                    }
                }
            }
            if (info.videoStreams.isEmpty() && info.audioStreams.isEmpty()) {
                throw new ExtractionException("no playable stream in " + url);
            }
            readRelated(page, info.relatedItems);
            return info;
        } catch (JSONException e) {
            throw new ExtractionException("unreadable player response in " + url, e);
        }
    }

    /** The compact video entries of the page's initial data; an unreadable one adds nothing. */
    private static void readRelated(String page, List<StreamInfoItem> into) {
        int marker = page.indexOf(INITIAL_DATA);
        int start = marker < 0 ? -1 : page.indexOf('{', marker);
        if (start < 0) return;
        try {
            collectCompactVideos(new JSONObject(page.substring(start, objectEnd(page, start))), into);
        } catch (JSONException | ExtractionException e) {
            // no related videos
        }
    }

    private static void collectCompactVideos(Object node, List<StreamInfoItem> into) throws JSONException {
        if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) collectCompactVideos(array.get(i), into);
        } else if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            JSONObject video = object.optJSONObject("compactVideoRenderer");
            if (video != null && video.has("videoId")) {
                JSONArray thumbnails = video.optJSONObject("thumbnail") == null ? null
                        : video.optJSONObject("thumbnail").optJSONArray("thumbnails");
                into.add(new StreamInfoItem(video.getString("videoId"), text(video.optJSONObject("title")),
                        text(video.optJSONObject("longBylineText")),
                        thumbnails != null && thumbnails.length() > 0 ? thumbnails.getJSONObject(thumbnails.length() - 1).optString("url") : "",
                        text(video.optJSONObject("lengthText")), text(video.optJSONObject("viewCountText"))));
                return;
            }
            JSONArray names = object.names();
            for (int i = 0; names != null && i < names.length(); i++) collectCompactVideos(object.get(names.getString(i)), into);
        }
    }

    /** A text node of the page: {"simpleText": ...} or {"runs": [{"text": ...}, ...]}. */
    private static String text(JSONObject node) {
        if (node == null) return "";
        if (node.has("simpleText")) return node.optString("simpleText");
        JSONArray runs = node.optJSONArray("runs");
        StringBuilder builder = new StringBuilder();
        for (int i = 0; runs != null && i < runs.length(); i++) {
            JSONObject run = runs.optJSONObject(i);
            if (run != null) builder.append(run.optString("text"));
        }
        return builder.toString();
    }

    /** The index just past the JSON object that opens at start (strings and escapes skipped). */
    private static int objectEnd(String text, int start) throws ExtractionException {
        int depth = 0;
        boolean inString = false;
        for (int i = start; i < text.length(); i++) {
            char c = text.charAt(i);
            if (inString) {
                if (c == '\\') i++;
                else if (c == '"') inString = false;
            } else if (c == '"') {
                inString = true;
            } else if (c == '{') {
                depth++;
            } else if (c == '}' && --depth == 0) {
                return i + 1;
            }
        }
        throw new ExtractionException("player response is cut off");
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) out.write(buffer, 0, n);
            return out.toString("UTF-8");
        }
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public String getUploaderName() {
        return uploaderName;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    /** In seconds. */
    public long getDuration() {
        return duration;
    }

    public long getViewCount() {
        return viewCount;
    }

    public List<VideoStream> getVideoStreams() {
        return videoStreams;
    }

    public List<AudioStream> getAudioStreams() {
        return audioStreams;
    }

    public List<StreamInfoItem> getRelatedItems() {
        return relatedItems;
    }
}
