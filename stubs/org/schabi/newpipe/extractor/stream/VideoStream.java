// Stand-in for the stream extraction library org.schabi.newpipe.extractor (not served by any registry):
// one playable video stream (with its sound) of a page.
package org.schabi.newpipe.extractor.stream;

/**
 * Unlike the library's VideoStream, this stub has no video-only flag.
 */
public class VideoStream {
    private final String url;
    private final String resolution;

    public VideoStream(String url, String resolution) {
        this.url = url;
        this.resolution = resolution;
    }

    public String getUrl() {
        return url;
    }

    /** Such as "720p". */
    public String getResolution() {
        return resolution;
    }
}
