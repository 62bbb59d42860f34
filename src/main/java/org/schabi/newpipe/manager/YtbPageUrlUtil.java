/*
 * Classifies URL strings by substring tests for watch, channel, search and redirect pages, and
 * turns video links into a mobile watch-page URL. isYoutuCanDownUrl and isYoutuIdUrl pull the
 * video id through UrlParseUtil.urlSplit and build the result with getPlayPageUrl. The checks and
 * extractors return false or an empty string for null or empty input.
 */
package org.schabi.newpipe.manager;

import android.text.TextUtils;

public class YtbPageUrlUtil {

    /**
     * Concatenates the id exactly as given, with no encoding or validation.
     */
    public static String getPlayPageUrl(String videoId){
        return "https://m.youtube.com/watch?v="+videoId;
    }
    public static boolean isYoutuChannelUrl(String url) {
        // The emptiness check guards the channel, user and search_query tests alike.
        return !TextUtils.isEmpty(url) && (url.contains("youtube.com/channel")||url.contains("youtube.com/user")||url.contains("results?search_query"));
    }
    public static boolean isYoutuContinuelUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.contains("google.com/sorry/index"));
    }
    public static boolean isYoutubeUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains("youtube.com");
    }
    /**
     * Any URL containing "videoplayback" counts as a watch URL too, even without the youtube.com
     * host.
     */
    public static boolean isYoutuWatchUrl(String url) {
        if(!TextUtils.isEmpty(url) && (url.contains("youtube.com/watch"))){
            return true;
        }

        if(!TextUtils.isEmpty(url) && (url.contains("videoplayback"))){
            return true;
        }
        return false;

    }
    /**
     * Returns a rebuilt watch URL or an empty string. The "v" parameter is tried first on watch
     * links. If it is missing, any youtube.com URL is checked for a "video_id" parameter, so
     * "youtube.com/watch?video_id=x" reaches the second branch and returns the watch URL for "x".
     */
    public static String isYoutuCanDownUrl(String url) {
        if (!TextUtils.isEmpty(url) && (url.contains("youtube.com/watch"))) {
            String videoId = UrlParseUtil.urlSplit(url, "v");
            if(!TextUtils.isEmpty(videoId)){
                return getPlayPageUrl(videoId);
            }
        }
        if (!TextUtils.isEmpty(url) && (url.contains("youtube.com/"))) {
            String videoId = UrlParseUtil.urlSplit(url, "video_id");
            if(!TextUtils.isEmpty(videoId)){
                return getPlayPageUrl(videoId);
            }
        }
        return "";

    }
    public static String isYoutuIdUrl(String url) {
        if(!TextUtils.isEmpty(url) && url.contains("//youtu.be")){
            String videoId = UrlParseUtil.urlSplit(url, "v");
            if(!TextUtils.isEmpty(videoId)){
                return getPlayPageUrl(videoId);
            }
            String videoID = url.substring(url.lastIndexOf("/") + 1).split("[?&]")[0];

            // Trims a query from the last segment, e.g. "abc?t=5" becomes "abc".
            if(!TextUtils.isEmpty(videoID) && !videoID.contains("?") && !videoID.contains("&")){
                return videoID;
            }
        }

        return "";
    }
}
