/*
 * Checks which URLs YtbPageUrlUtil accepts: watch and get_video_info links give the mobile watch
 * page, short youtu.be links give the bare id, and links from other hosts give an empty string.
 */
package org.schabi.newpipe.manager;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YtbPageUrlUtilTest {

    @Test
    public void watchLinkGivesTheMobileWatchPageShortLinkItsIdOtherLinksNothing() {
        assertEquals("https://m.youtube.com/watch?v=abc123",
                YtbPageUrlUtil.isYoutuCanDownUrl("https://www.youtube.com/watch?v=abc123&t=10"));
        // The video_id of a get_video_info link is turned into the same mobile watch URL.
        assertEquals("https://m.youtube.com/watch?v=xyz",
                YtbPageUrlUtil.isYoutuCanDownUrl("https://www.youtube.com/get_video_info?video_id=xyz"));
        assertEquals("abc123", YtbPageUrlUtil.isYoutuIdUrl("https://youtu.be/abc123"));
        // A query after the short-link id is left out of the returned id.
        assertEquals("abc123", YtbPageUrlUtil.isYoutuIdUrl("https://youtu.be/abc123?t=5"));
        assertEquals("", YtbPageUrlUtil.isYoutuCanDownUrl("https://example.com/watch?v=abc123"));
        assertEquals("", YtbPageUrlUtil.isYoutuIdUrl("https://example.com/abc123"));
        // A URL without the requested parameter gives an empty string, not null.
        assertEquals("", UrlParseUtil.urlSplit("https://www.youtube.com/watch", "v"));
    }
}
