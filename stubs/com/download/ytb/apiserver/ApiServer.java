// Stand-in for the app's own API server (the host read from MMKV key "v2mate_debug_server_key"), which
// cannot be had. A JDK HttpServer on 127.0.0.1 (ephemeral port) answering the endpoints the app calls
// with the JSON shapes it parses, from the data it keeps: the config keys of cms/key/mget, the ad-block
// rule file (named <md5 of body>.<ext>), the release of cms/app/upgrade and its APK, the users
// registered by e-mail, the tokens it hands out, the VPN account and server list, the music lists.
// start() points the app at it; it stops on stop() or by itself after a minute without requests.
package com.download.ytb.apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import us.zaltemex.common.utils.MMKVUtils;

/**
 * Answers from in-memory data on a loopback HttpServer, whose executor also runs a check every
 * five seconds. start() makes the single running instance and stores its base URL in MMKV; the
 * static put, add and query methods then fill and read that instance's maps, each under its lock.
 * A stored file is sent for any request method; otherwise only a POST is answered, with its form
 * and cookies recorded per path and passed to answer. answer picks the reply by path and wraps it
 * in code, errno, msg and data, or returns null for a 404. user/user/token issues fresh access and
 * refresh tokens, either for the e-mail in an ID_TOKEN payload or in exchange for a refresh token,
 * which it consumes.
 */
public final class ApiServer {
    public static final String BASE_URL_KEY = "v2mate_debug_server_key";
    private static final long IDLE_STOP_MS = 60_000;

    private static ApiServer running;

    private final HttpServer server;
    private final ScheduledExecutorService executor;
    private final String baseUrl;
    private volatile long lastRequestMs = System.currentTimeMillis();

    private final Map<String, JSONObject> config = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private JSONObject release;
    private final Map<String, String> passwords = new HashMap<>();
    private final List<String> mailsSent = new ArrayList<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private long tokenLifetimeSeconds = 7200;
    private final JSONObject vpnAccount = new JSONObject();
    private final JSONArray vpnServers = new JSONArray();
    private final Map<String, JSONObject> musicLists = new HashMap<>();
    private final Map<String, JSONArray> musicTracks = new HashMap<>();
    private final Map<String, Map<String, String>> lastForms = new HashMap<>();

    private ApiServer() throws IOException {
        executor = Executors.newScheduledThreadPool(2, runnable -> {
            Thread thread = new Thread(runnable, "api-server");
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        executor.scheduleWithFixedDelay(() -> {
            if (System.currentTimeMillis() - lastRequestMs > IDLE_STOP_MS) {
                stopServer();
            }
        }, 5, 5, TimeUnit.SECONDS);
    }

    /**
     * Starts a fresh server with no data (stopping one still running) and points the app's base URL
     * setting at it. Returns that base URL, which ends in "/".
     */
    public static synchronized String start() {
        stop();
        try {
            running = new ApiServer();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        MMKVUtils.putString(BASE_URL_KEY, running.baseUrl);
        return running.baseUrl;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.stopServer();
            running = null;
        }
    }

    public static synchronized String baseUrl() {
        return server().baseUrl;
    }

    private static synchronized ApiServer server() {
        if (running == null) {
            throw new IllegalStateException("ApiServer.start() first");
        }
        return running;
    }

    private void stopServer() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- data a test or the start command puts in ----

    /** The value cms/key/mget answers under this key when it is asked for. */
    public static void putConfig(String key, JSONObject value) {
        ApiServer api = server();
        synchronized (api) {
            api.config.put(key, value);
        }
    }

    /**
     * Keeps an ad-block rule file under the name <md5 of body>.dat and makes it the one the
     * "dl_appsetting" config points at. Returns its URL.
     */
    public static String putAdBlockRules(String body) {
        ApiServer api = server();
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String url = api.putFile("rules/" + md5(bytes) + ".dat", bytes);
        try {
            putConfig("dl_appsetting", new JSONObject().put("map", new JSONObject().put("adsfilter", url)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return url;
    }

    /** The release cms/app/upgrade answers from now on; its APK is served under its md5 name. */
    public static String putRelease(String version, byte[] apk, int isforce, int isnotice) {
        ApiServer api = server();
        String url = api.putFile("apk/" + md5(apk) + ".apk", apk);
        try {
            JSONObject android = new JSONObject()
                    .put("new_version", version)
                    .put("dl_url", url)
                    .put("isforce", isforce)
                    .put("isnotice", isnotice)
                    .put("force_lte_version", "")
                    .put("notice_lte_version", "")
                    .put("h5_url", "")
                    .put("desc", "");
            synchronized (api) {
                api.release = android;
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return url;
    }

    /** The account part ("map") of vpn/info/get. */
    public static void putVpnAccount(String account, String eappasswd, String eapuser, String passwd) {
        ApiServer api = server();
        synchronized (api) {
            try {
                api.vpnAccount.put("account", account).put("eappasswd", eappasswd)
                        .put("eapuser", eapuser).put("passwd", passwd);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Adds one server to the "serlist" of vpn/info/get; the port goes out as "sort". */
    public static void addVpnServer(String city, String hostIp, String serverLoad, String port, String country,
                                    String serviceType, String ico) {
        ApiServer api = server();
        synchronized (api) {
            try {
                api.vpnServers.put(new JSONObject().put("city", city).put("host_ip", hostIp)
                        .put("server_load", serverLoad).put("sort", port).put("country", country)
                        .put("service_type", serviceType).put("ico", ico));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void putMusicList(String id, String title, String img, String subtitle, String tag) {
        ApiServer api = server();
        synchronized (api) {
            try {
                api.musicLists.put(id, new JSONObject().put("id", id).put("title", title).put("img", img)
                        .put("subtitle", subtitle).put("tag", tag));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            api.musicTracks.put(id, new JSONArray());
        }
    }

    public static void addMusicTrack(String listId, String id, String title, String url, int duration, String img) {
        ApiServer api = server();
        synchronized (api) {
            try {
                api.musicTracks.get(listId).put(new JSONObject().put("id", id).put("title", title)
                        .put("url", url).put("duration", duration).put("img", img));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Seconds until the tokens handed out from now on expire (expires_in). */
    public static void setTokenLifetime(long seconds) {
        ApiServer api = server();
        synchronized (api) {
            api.tokenLifetimeSeconds = seconds;
        }
    }

    // ---- what the server holds, for a test to look at ----

    public static String passwordOf(String email) {
        ApiServer api = server();
        synchronized (api) {
            return api.passwords.get(email);
        }
    }

    /** The addresses user/auth/findpwd sent the password to. */
    public static List<String> mailsSent() {
        ApiServer api = server();
        synchronized (api) {
            return new ArrayList<>(api.mailsSent);
        }
    }

    /** The e-mail an access token was handed out for, or null if it is not a live token. */
    public static String userOfAccessToken(String accessToken) {
        ApiServer api = server();
        synchronized (api) {
            return api.accessTokens.get(accessToken);
        }
    }

    /** The form fields (and "Cookie" header) of the last request to this path, e.g. "cms/key/mget". */
    public static Map<String, String> lastForm(String path) {
        ApiServer api = server();
        synchronized (api) {
            return api.lastForms.get(path);
        }
    }

    // ---- serving ----

    private synchronized String putFile(String path, byte[] body) {
        files.put(path, body);
        return baseUrl + path;
    }

    private void handle(HttpExchange exchange) throws IOException {
        lastRequestMs = System.currentTimeMillis();
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            byte[] file;
            synchronized (this) {
                file = files.get(path);
            }
            if (file != null) {
                send(exchange, 200, "application/octet-stream", file);
                return;
            }
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            Map<String, String> form = parseForm(readAll(exchange.getRequestBody()));
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            Map<String, String> cookies = parseCookies(cookie);
            JSONObject reply;
            synchronized (this) {
                Map<String, String> seen = new LinkedHashMap<>(form);
                if (cookie != null) {
                    seen.put("Cookie", cookie);
                }
                lastForms.put(path, seen);
                reply = answer(path, form, cookies);
            }
            if (reply == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, Map<String, String> form, Map<String, String> cookies) throws JSONException {
        switch (path) {
            case "cms/key/mget": {
                JSONObject data = new JSONObject();
                for (String key : value(form, "key_list").split(",")) {
                    JSONObject entry = config.get(key.trim());
                    if (entry != null) {
                        data.put(key.trim(), entry);
                    }
                }
                return ok(data);
            }
            case "cms/app/upgrade": {
                JSONObject data = new JSONObject();
                if (release != null) {
                    data.put("android", release);
                }
                return ok(data);
            }
            case "user/auth/reg": {
                String email = value(form, "email");
                if (!email.contains("@")) {
                    return error(1001, "invalid email");
                }
                passwords.put(email, value(form, "password"));
                return ok(new JSONObject());
            }
            case "user/auth/findpwd": {
                String email = value(form, "email");
                if (!passwords.containsKey(email)) {
                    return error(1002, "email not registered");
                }
                mailsSent.add(email);
                return ok(new JSONObject());
            }
            case "user/user/token":
                return token(form, cookies);
            case "vpn/info/get":
                return ok(new JSONObject().put("map", vpnAccount).put("serlist", vpnServers));
            case "v1/music/list": {
                JSONArray tracks = musicTracks.get(value(form, "id"));
                if (tracks == null) {
                    return error(1004, "no such list");
                }
                int from = parseInt(value(form, "next_page_token"), 0);
                int size = parseInt(value(form, "size"), 50);
                JSONArray page = new JSONArray();
                for (int i = from; i < tracks.length() && i < from + size; i++) {
                    page.put(tracks.get(i));
                }
                String next = from + size < tracks.length() ? String.valueOf(from + size) : "";
                return ok(new JSONObject().put("list", page).put("next_page_token", next));
            }
            case "v1/music/listInfo": {
                JSONObject list = musicLists.get(value(form, "id"));
                if (list == null) {
                    return error(1004, "no such list");
                }
                return ok(list);
            }
            default:
                return null;
        }
    }

    /** auth_code: the ID_TOKEN cookie is a JWT whose payload names the e-mail; refresh_token: a refresh token handed out before. */
    private JSONObject token(Map<String, String> form, Map<String, String> cookies) throws JSONException {
        String email;
        if ("refresh_token".equals(value(form, "grant_type"))) {
            email = refreshTokens.remove(value(cookies, "REFRESH_TOKEN"));
            if (email == null) {
                return error(1003, "invalid refresh token");
            }
            accessTokens.values().remove(email);
        } else {
            String[] parts = value(cookies, "ID_TOKEN").split("\\.");
            if (parts.length < 2) {
                return error(1003, "invalid id token");
            }
            try {
                email = new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8))
                        .optString("email");
            } catch (IllegalArgumentException | JSONException e) {
                return error(1003, "invalid id token");
            }
            if (email.isEmpty()) {
                return error(1003, "invalid id token");
            }
        }
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, email);
        refreshTokens.put(refresh, email);
        return ok(new JSONObject().put("access_token", access).put("refresh_token", refresh)
                .put("expires_in", tokenLifetimeSeconds));
    }

    private static JSONObject ok(JSONObject data) throws JSONException {
        return new JSONObject().put("code", 0).put("errno", 0).put("msg", "").put("data", data);
    }

    private static JSONObject error(int code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("errno", code).put("msg", message);
    }

    private static String value(Map<String, String> map, String key) {
        String value = map.get(key);
        return value == null ? "" : value;
    }

    private static int parseInt(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> parseForm(String body) throws UnsupportedEncodingException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static Map<String, String> parseCookies(String header) {
        Map<String, String> cookies = new HashMap<>();
        if (header != null) {
            for (String part : header.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0) {
                    cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
                }
            }
        }
        return cookies;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
