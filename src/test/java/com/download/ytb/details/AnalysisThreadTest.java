/*
 * Runs AnalysisThread against a local HTTP server that answers with a chosen status and body, and
 * records which PlayAnalysisHelper callback the thread reaches. Each run starts and joins the
 * thread, then idles the main looper, so results posted through the AbandonHandler reach the
 * helper on the main thread. Three cases cover a page with streams, a 429 answer and a page with
 * nothing to play. analyse sets the status and body fields before each run, and the server handler
 * reads them.
 */
package com.download.ytb.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.common.unit.AbandonHandler;
import com.google.android.exoplayer3.ExoPlaybackException;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnalysisThreadTest {

    /**
     * A minimal watch page. Its player response holds two direct formats, one format with only a
     * signatureCipher and one audio format, and its initial data holds one related video. The
     * title keeps its braces, as the first test checks.
     */
    private static final String PAGE = "<html><script>var ytInitialPlayerResponse = {"
            + "\"playabilityStatus\":{\"status\":\"OK\"},"
            + "\"videoDetails\":{\"videoId\":\"abc\",\"title\":\"A {song}\",\"author\":\"Band\",\"lengthSeconds\":\"212\","
            + "\"thumbnail\":{\"thumbnails\":[{\"url\":\"http://127.0.0.1/t.jpg\"}]}},"
            + "\"streamingData\":{\"formats\":[{\"url\":\"http://127.0.0.1/360\",\"qualityLabel\":\"360p\"},"
            + "{\"url\":\"http://127.0.0.1/720\",\"qualityLabel\":\"720p60\"},{\"signatureCipher\":\"s=x\",\"qualityLabel\":\"1080p\"}],"
            + "\"adaptiveFormats\":[{\"url\":\"http://127.0.0.1/a\",\"mimeType\":\"audio/mp4; codecs=\\\"mp4a\\\"\",\"bitrate\":128000}]}};"
            + "var ytInitialData = {\"contents\":{\"results\":[{\"compactVideoRenderer\":{\"videoId\":\"rel1\","
            + "\"title\":{\"simpleText\":\"Next one\"},\"lengthText\":{\"simpleText\":\"3:05\"}}}]}};</script></html>";

    private HttpServer server;
    /**
     * The status and body the server answers with; analyse sets both before the thread starts.
     */
    private int status;
    private String body;
    /**
     * Callback names in the order the helper received them; each test compares the whole list.
     */
    private final List<String> calls = new ArrayList<>();
    private PlayAnalysisHelper.PreparePlayParameter prepared;
    private Exception captcha;

    private final PlayAnalysisHelper helper = new PlayAnalysisHelper() {
        @Override
        public void onPlayerError(ExoPlaybackException error, int new_type, String new_text) {
            calls.add("error " + error + " " + new_type + " " + new_text);
        }

        @Override
        public void dealReCaptcha(Exception e) {
            calls.add("recaptcha");
            captcha = e;
        }

        @Override
        public void preparePlay(PreparePlayParameter hPreparePlayParameter, boolean fromOut) {
            calls.add("prepare");
            prepared = hPreparePlayParameter;
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which analyse reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // The content length is the UTF-8 byte count, so bodies with multi-byte characters are
            // sent whole.
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String analyse(int status, String body) throws InterruptedException {
        this.status = status;
        this.body = body;
        String page = "http://127.0.0.1:" + server.getAddress().getPort() + "/watch?v=abc";
        // The handler is bound to the main looper, so whatever the thread posts waits there until
        // the looper is idled below.
        AnalysisThread thread = new AnalysisThread(helper, new AbandonHandler(Looper.getMainLooper()), page);
        thread.start();
        // join waits at most 20 s; if the thread is still running, the test goes on and the
        // asserts see no callback.
        thread.join(20000);
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    @Test
    public void thePageStreamsReachThePlayer() throws Exception {
        analyse(200, PAGE);

        assertEquals(List.of("prepare"), calls);
        // the best stream plays first; the ciphered one is left out
        assertEquals("http://127.0.0.1/720", prepared.url);
        // Two entries, not three: the 1080p format has no url, only a cipher.
        assertEquals(2, prepared.hVideoResolutionList.size());
        assertTrue(prepared.hVideoResolutionList.get(0).priority);
        // The label "720p60" is parsed down to 720, and that entry is marked as the one to play
        // first.
        assertEquals(720, prepared.hVideoResolutionList.get(0).resolution_int);
        assertEquals(List.of("http://127.0.0.1/a"), prepared.hAudioResolutionList);
        assertEquals("abc", prepared.hVideoDetails.videoId);
        assertEquals("A {song}", prepared.hVideoDetails.title);
        assertEquals("rel1", prepared.hYtbOutData.mVideoDetailsList.get(0).videoId);
        assertEquals("3:05", prepared.hYtbOutData.mVideoDetailsList.get(0).getDuring_str());
        assertEquals(2, prepared.hWebDownInfo.videos.size());
        // lengthSeconds 212 is 3 min 32 s, written with two-digit fields as "03:32".
        assertEquals("03:32", prepared.hWebDownInfo.durationStr);
    }

    @Test
    public void aCaptchaAnswerAsksForTheCaptcha() throws Exception {
        // A 429 answer becomes a ReCaptchaException that carries the requested page url, and it
        // goes to dealReCaptcha.
        String page = analyse(429, "");

        assertEquals(List.of("recaptcha"), calls);
        assertEquals(page, ((ReCaptchaException) captcha).getUrl());
    }

    @Test
    public void aPageWithoutStreamsIsAnAnalysisFailure() throws Exception {
        analyse(200, "<html>nothing to play</html>");

        // With no player response the helper gets a null error, type 12 and the text
        // "Analysis-Exception", and preparePlay is never called.
        assertEquals(List.of("error null 12 Analysis-Exception"), calls);
        assertNull(prepared);
    }
}
