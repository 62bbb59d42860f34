package co.mellevel.lib.strongswan;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP fetches the daemon asks for (certificate revocation lists, OCSP). Fetching is allowed
 * only while a connection is being set up; disable() refuses new fetches during a disconnect.
 */
public class SimpleFetcher {
    /**
     * Volatile so a disable() on another thread is seen by the next fetch; a fetch already past
     * the check runs on.
     */
    private static volatile boolean sDisabled;

    public static void enable() {
        sDisabled = false;
    }

    public static void disable() {
        sDisabled = true;
    }

    /**
     * POSTs data when there is any, else GETs; returns the body, or null when disabled or failed.
     */
    public static byte[] fetch(String uri, byte[] data, String contentType) {
        if (sDisabled) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(uri).openConnection();
            // Ten seconds each for connecting and for reading.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A non-null array is posted even when it is empty.
            if (data != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(data);
                out.close();
            }
            // HttpURLConnection throws an IOException here for error statuses, so these end as
            // null.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            return body.toByteArray();
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
