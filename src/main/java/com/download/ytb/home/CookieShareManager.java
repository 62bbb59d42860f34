/*
 * Acts as the OkHttp CookieJar through one shared instance. Responses store their cookies in a
 * list per exact host, and requests get back the unexpired cookies that match the URL. Every
 * method locks the instance, so calls from several threads do not interleave.
 */
package com.download.ytb.home;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The cookies of the app's own HTTP client, kept per host for the life of the process and shared by
 * every request; clean() forgets them all (after a sign-out).
 */
public class CookieShareManager implements CookieJar {

    private static final CookieShareManager INSTANCE = new CookieShareManager();

    private final Map<String, List<Cookie>> cookieStore = new HashMap<>();

    public static CookieShareManager getInstance() {
        return INSTANCE;
    }

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> stored = cookieStore.get(url.host());
        if (stored == null) {
            stored = new ArrayList<>();
            cookieStore.put(url.host(), stored);
        }
        for (Cookie cookie : cookies) {
            Iterator<Cookie> iterator = stored.iterator();
            while (iterator.hasNext()) {
                Cookie old = iterator.next();
                // A cookie with the same name and path replaces the stored one, so a new "sid" for
                // path / overwrites the old one instead of both being sent.
                if (old.name().equals(cookie.name()) && old.path().equals(cookie.path())) {
                    iterator.remove();
                }
            }
            stored.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<>();
        List<Cookie> stored = cookieStore.get(url.host());
        if (stored == null) return result;
        long now = System.currentTimeMillis();
        Iterator<Cookie> iterator = stored.iterator();
        while (iterator.hasNext()) {
            Cookie cookie = iterator.next();
            // Expired cookies are removed from the store here, on the next load for that host, and
            // not at the moment they expire.
            if (cookie.expiresAt() < now) {
                iterator.remove();
            } else if (cookie.matches(url)) {
                result.add(cookie);
            }
        }
        return result;
    }

    public synchronized void clean() {
        cookieStore.clear();
    }
}
