/*
 * Runs AsyncHttpURLConnection against a local HttpServer and records each callback as text. A
 * redirect leads to a 1234-byte file that logs the Cookie header it receives. One path answers
 * 404, and stopping the server makes the host unreachable, so the tests cover success, an HTTP
 * error and a network failure.
 */
package com.web.commom;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.tx.webkit.CookieManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpURLConnectionTest {

    private HttpServer server;
    private String base;
    private final List<String> cookiesSeen = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free loopback port, and base can only be built after
        // start, once that port is known.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/video", exchange -> {
            // The handler reads base when a request arrives, so base is already set even though
            // the handler is created before it.
            exchange.getResponseHeaders().add("Location", base + "/file.mp4");
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/file.mp4", exchange -> {
            // Keeps the Cookie header of each file request, so a test can check which cookies were
            // sent after the redirect.
            cookiesSeen.add(exchange.getRequestHeaders().getFirst("Cookie"));
            exchange.sendResponseHeaders(200, 1234);
            exchange.getResponseBody().write(new byte[1234]);
            exchange.close();
        });
        server.createContext("/gone", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * The list is read as soon as send returns, so these tests expect every callback to have been
     * delivered by then.
     */
    private List<String> send(String url) {
        List<String> events = new ArrayList<>();
        new AsyncHttpURLConnection(url, new AsyncHttpURLConnection.AsyncHttpEvents() {
            @Override
            public void onHttpComplete(long length) {
                events.add("complete " + length);
            }

            @Override
            public void onHttpError(String error) {
                events.add("error " + error);
            }

            @Override
            public void onHttpRedirect(String location) {
                events.add("redirect " + location);
            }
        }).send();
        return events;
    }

    @Test
    public void sizeOfAVideoIsFoundBehindARedirectWithThePageCookies() {
        // The cookie goes into the platform CookieManager, and the last assertion expects the same
        // value to be readable through com.tx.webkit.CookieManager.
        android.webkit.CookieManager.getInstance().setCookie(base + "/file.mp4", "session=abc");

        List<String> events = send(base + "/video");

        // HttpURLConnection follows a same-scheme redirect itself, so no redirect is reported.
        assertEquals("[complete 1234]", events.toString());
        assertEquals("[session=abc]", cookiesSeen.toString());
        assertEquals("session=abc", CookieManager.getInstance().getCookie(base + "/file.mp4"));
    }

    @Test
    public void missingFileAndUnreachableHostAreErrors() {
        assertEquals("[error url_error]", send(base + "/gone").toString());
        // A 404 from a reachable server is reported as url_error, while a failed connection after
        // stopping the server is reported as net_error.
        server.stop(0);
        assertEquals("[error net_error]", send(base + "/gone").toString());
    }
}
