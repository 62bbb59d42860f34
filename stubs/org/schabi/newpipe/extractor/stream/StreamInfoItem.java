// Stand-in for the stream extraction library org.schabi.newpipe.extractor (not served by any registry):
// one video a page lists beside its own (related videos).
package org.schabi.newpipe.extractor.stream;

public class StreamInfoItem {
    private final String videoId;
    private final String name;
    private final String uploaderName;
    private final String thumbnailUrl;
    private final String durationText;
    private final String viewCountText;

    /**
     * Unlike this stub, the library's StreamInfoItem keeps duration and view count as numbers, not
     * page text.
     */
    public StreamInfoItem(String videoId, String name, String uploaderName, String thumbnailUrl,
                          String durationText, String viewCountText) {
        this.videoId = videoId;
        this.name = name;
        this.uploaderName = uploaderName;
        this.thumbnailUrl = thumbnailUrl;
        this.durationText = durationText;
        this.viewCountText = viewCountText;
    }

    public String getVideoId() {
        return videoId;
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

    /** As the page shows it, such as "4:13". */
    public String getDurationText() {
        return durationText;
    }

    /** As the page shows it, such as "1,234 views". */
    public String getViewCountText() {
        return viewCountText;
    }
}
