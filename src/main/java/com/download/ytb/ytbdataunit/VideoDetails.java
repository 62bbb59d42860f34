/*
 * Builds the display record of one video from one of three sources: a web feed item, a stored
 * content entry or an extractor stream item. Each static factory copies the fields its source has
 * into a new instance. View count and duration are kept as ready-made text, read only through
 * their getters. Only the feed-item path carries self_video_id and the pre-play parameters, and
 * only the stored-entry path sets isSqContent.
 */
package com.download.ytb.ytbdataunit;

import com.download.ytb.details.preAnalysis.ContainPreparePlayParameter;
import com.download.ytb.home.bean.YtWebBaseBean;
import com.download.ytb.sq.SqContentInfoEntity;
import com.syravel.down.webdata.bean.WebDownInfo;

import org.schabi.newpipe.extractor.stream.StreamInfoItem;

import java.io.Serializable;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * One video as the video page shows it (title, uploader, counts, thumbnails), made from a feed item
 * a stored content entry or a page's related list; its pre-analysis result rides along in the inherited fields.
 */
public class VideoDetails extends ContainPreparePlayParameter implements Serializable {

    public String videoId;
    public String title;
    public String uploadName;
    public String uploaderAvatarUrl;
    public String UploaderSubscribeCount;
    /**
     * Stays -1 when nothing sets it; none of the factories here fills it in.
     */
    public long likeCount = -1;
    public String url_high;
    public String url_medium;
    public String url_default;
    public WebDownInfo mDownInfo;

    /**
     * Empty by default, so a getter returns an empty string rather than null when the source had
     * no value.
     */
    private String viewCount_str = "";
    private String during_str = "";

    public String getViewCount_str() {
        return viewCount_str;
    }

    public String getDuring_str() {
        return during_str;
    }

    public static VideoDetails analysisDetailsByItemsBean(YtWebBaseBean.ItemBean itemBean) {
        VideoDetails details = new VideoDetails();
        details.videoId = itemBean.videoId;
        details.title = itemBean.title;
        // The first non-empty byline wins, in the order short, long, owner. With none of them set,
        // the name is an empty string.
        details.uploadName = firstText(itemBean.shortBylineText, itemBean.longBylineText, itemBean.owner);
        if (itemBean.channelThumbnails != null && itemBean.channelThumbnails.length > 0) {
            details.uploaderAvatarUrl = itemBean.channelThumbnails[0].url;
        }
        details.UploaderSubscribeCount = itemBean.subscriberCountText;
        details.viewCount_str = firstText(itemBean.viewCount, itemBean.shortViewCount);
        details.during_str = firstText(itemBean.length);
        YtWebBaseBean.ItemBean.VThumbnail[] thumbnails = itemBean.vThumbnail;
        if (thumbnails != null && thumbnails.length > 0) {
            details.url_default = thumbnails[0].url;
            // Example: with 3 thumbnails, default, medium and high are entries 0, 1 and 2. With 4,
            // medium is entry 2. With one, all three share it.
            details.url_medium = thumbnails[thumbnails.length / 2].url;
            details.url_high = thumbnails[thumbnails.length - 1].url;
        }
        details.mDownInfo = itemBean.mDownInfo;
        details.self_video_id = itemBean.self_video_id;
        details.mPreparePlayParameter = itemBean.mPreparePlayParameter;
        return details;
    }

    public static VideoDetails analysisDetailsBySqContentInfoEntity(SqContentInfoEntity entity) {
        // A missing or empty id gives null instead of a record, so callers must check the result.
        if (entity == null || entity.id == null || entity.id.isEmpty()) {
            return null;
        }
        VideoDetails details = new VideoDetails();
        details.videoId = entity.id;
        details.title = entity.title;
        details.uploadName = entity.uploaderName;
        details.uploaderAvatarUrl = entity.uploaderIconUrl;
        details.UploaderSubscribeCount = entity.channelCount;
        if (entity.viewCount > 0) {
            // Example: 1234567 becomes "1,234,567 views". The US locale keeps comma grouping
            // whatever the device language is. A zero or negative count leaves the text empty.
            details.viewCount_str = NumberFormat.getIntegerInstance(Locale.US).format(entity.viewCount) + " views";
        }
        if (entity.dur > 0) {
            details.during_str = formatDuration(entity.dur);
        }
        // A stored entry has a single thumbnail URL, so it is used at every size.
        details.url_high = entity.thumbnailUrl;
        details.url_medium = entity.thumbnailUrl;
        details.url_default = entity.thumbnailUrl;
        details.mDownInfo = entity.mDownInfo;
        details.isSqContent = true;
        return details;
    }

    public static VideoDetails analysisDetailsByStreamInfoItem(StreamInfoItem item) {
        VideoDetails details = new VideoDetails();
        details.videoId = item.getVideoId();
        details.title = item.getName();
        details.uploadName = item.getUploaderName();
        details.viewCount_str = item.getViewCountText();
        details.during_str = item.getDurationText();
        details.url_high = item.getThumbnailUrl();
        details.url_medium = item.getThumbnailUrl();
        details.url_default = item.getThumbnailUrl();
        return details;
    }

    /** Seconds as m:ss, or h:mm:ss from an hour on. */
    private static String formatDuration(long seconds) {
        // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05". 125
        // seconds gives "2:05".
        long hours = seconds / 3600, minutes = seconds % 3600 / 60, rest = seconds % 60;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest)
                : String.format(Locale.US, "%d:%02d", minutes, rest);
    }

    /**
     * Returns the first argument that is neither null nor empty, or an empty string if there is
     * none.
     */
    private static String firstText(String... texts) {
        for (String text : texts) {
            if (text != null && !text.isEmpty()) return text;
        }
        return "";
    }
}
