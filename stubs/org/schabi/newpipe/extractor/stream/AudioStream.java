// Stand-in for the stream extraction library org.schabi.newpipe.extractor (not served by any registry):
// one sound-only stream of a page.
package org.schabi.newpipe.extractor.stream;

public class AudioStream {
    private final String url;
    private final int averageBitrate;

    public AudioStream(String url, int averageBitrate) {
        this.url = url;
        this.averageBitrate = averageBitrate;
    }

    public String getUrl() {
        return url;
    }

    public int getAverageBitrate() {
        return averageBitrate;
    }
}
