/*
 * Feeds `WebJsAnalysis.onGetHtml` a stream answer shaped the way a page script returns it, and
 * checks the PlayBean built from it.
 */
package com.download.ytb.details.webjs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebJsAnalysisTest {

    @Test
    public void pageStreamJsonBecomesThePlayBean() {
        // Three videos and three audios go in. The assertions expect "auto" to be dropped because
        // it has no number, and "720p" and "360P" to become 720 and 360 in input order. The empty
        // audio URL is passed over and the first non-empty one is used. The string "212" becomes
        // the int 212.
        String streams = "{\"duration\":\"212\",\"thumb\":\"https://img.test/t.jpg\","
                + "\"videos\":[{\"quality\":\"720p\",\"url\":\"https://v.test/720\"},"
                + "{\"quality\":\"auto\",\"url\":\"https://v.test/auto\"},"
                + "{\"quality\":\"360P\",\"url\":\"https://v.test/360\"}],"
                + "\"audios\":[{\"url\":\"\"},{\"url\":\"https://a.test/1\"},{\"url\":\"https://a.test/2\"}]}";
        // evaluateJavascript hands the page's answer over as one quoted, escaped JSON string
        WebJsAnalysis.PlayBean bean = new WebJsAnalysis().onGetHtml(JSONObject.quote(streams));

        assertEquals(212, bean.duration);
        assertEquals("https://img.test/t.jpg", bean.thumb);
        assertEquals(2, bean.videoList.size());
        assertEquals(720, bean.videoList.get(0).resolution_int);
        assertEquals("https://v.test/720", bean.videoList.get(0).url);
        assertEquals(360, bean.videoList.get(1).resolution_int);
        assertEquals("https://a.test/1", bean.audio_url);
    }

    @Test
    public void anAnswerThatIsNoJsonGivesNoBean() {
        // "null" is the text evaluateJavascript hands back when the script yields nothing, and it
        // must give a null bean rather than an exception.
        assertNull(new WebJsAnalysis().onGetHtml("null"));
    }
}
