// Stand-in for the video cache proxy com.danikula.videocache (not served by any registry): a small HTTP
// server on 127.0.0.1 that fetches a video once, hands it to the player while it arrives, and keeps
// it in a cache folder (oldest files dropped past the size limit); a fully cached video is served
// from its file.
package com.danikula.videocache;

import android.content.Context;
import android.net.Uri;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Listens on a loopback port chosen by the system. getProxyUrl gives a file URI for a cached video
 * and otherwise a proxy URL. Each request streams the origin body to the player while writing a
 * .download file, which becomes the cache file once complete, after which the oldest files are
 * dropped past the size limit.
 */
public class HttpProxyCacheServer {
    private final File cacheRoot;
    private final long maxCacheSize;
    private final ServerSocket serverSocket;
    private final ExecutorService workers = Executors.newCachedThreadPool();

    private HttpProxyCacheServer(File cacheRoot, long maxCacheSize) {
        this.cacheRoot = cacheRoot;
        this.maxCacheSize = maxCacheSize;
        cacheRoot.mkdirs();
        try {
            serverSocket = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        } catch (IOException e) {
            throw new IllegalStateException("proxy cannot listen", e);
        }
        Thread accept = new Thread(this::acceptLoop, "video-cache-proxy");
        accept.setDaemon(true);
        accept.start();
    }

    public String getProxyUrl(String url) {
        File cached = getCacheFile(url);
        if (cached.exists()) {
            cached.setLastModified(System.currentTimeMillis());
            return Uri.fromFile(cached).toString();
        }
        try {
            return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/" + URLEncoder.encode(url, "UTF-8");
        } catch (IOException e) {
            return url;
        }
    }

    public boolean isCached(String url) {
        return getCacheFile(url).exists();
    }

    /**
     * The name is the bare MD5 hex of the URL, where the library's default name generator also
     * keeps the URL's file extension.
     */
    public File getCacheFile(String url) {
        return new File(cacheRoot, md5(url));
    }

    public void shutdown() {
        try {
            serverSocket.close();
        } catch (IOException ignored) {
        }
        workers.shutdownNow();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                workers.execute(() -> serve(socket));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket client = socket) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
            String request = reader.readLine();
            if (request == null) return;
            // Headers after the request line are ignored, so a Range request gets the whole body
            // with status 200, where the library answers with partial content.
            String path = request.split(" ")[1];
            String url = URLDecoder.decode(path.substring(1), "UTF-8");
            OutputStream out = client.getOutputStream();
            File cached = getCacheFile(url);
            if (cached.exists()) {
                header(out, cached.length());
                try (InputStream in = new FileInputStream(cached)) {
                    copy(in, out, null);
                }
                return;
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                if (connection.getResponseCode() >= 400) {
                    out.write(("HTTP/1.1 " + connection.getResponseCode() + " Origin Error\r\nContent-Length: 0\r\n\r\n").getBytes("UTF-8"));
                    return;
                }
                long length = connection.getContentLengthLong();
                header(out, length);
                File part = new File(cacheRoot, cached.getName() + ".download");
                boolean complete;
                try (InputStream in = connection.getInputStream(); OutputStream file = new FileOutputStream(part)) {
                    long copied = copy(in, out, file);
                    complete = length < 0 || copied == length;
                }
                if (complete && part.renameTo(cached)) {
                    trim();
                } else {
                    part.delete();
                }
            } finally {
                connection.disconnect();
            }
        } catch (IOException ignored) {
            // the player closed the connection or the origin failed: nothing is kept
        }
    }

    private static void header(OutputStream out, long length) throws IOException {
        // Always video/mp4 here; the library sends the origin's content type.
        out.write(("HTTP/1.1 200 OK\r\nContent-Type: video/mp4\r\n"
                + (length >= 0 ? "Content-Length: " + length + "\r\n" : "")
                + "Connection: close\r\n\r\n").getBytes("UTF-8"));
    }

    private static long copy(InputStream in, OutputStream out, OutputStream file) throws IOException {
        byte[] buffer = new byte[8192];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            if (file != null) file.write(buffer, 0, n);
            out.write(buffer, 0, n);
            total += n;
        }
        out.flush();
        return total;
    }

    private synchronized void trim() {
        File[] files = cacheRoot.listFiles(f -> !f.getName().endsWith(".download"));
        if (files == null) return;
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long total = 0;
        for (File f : files) total += f.length();
        for (int i = 0; i < files.length && total > maxCacheSize; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return Integer.toHexString(text.hashCode());
        }
    }

    public static final class Builder {
        private final File cacheRoot;
        private long maxCacheSize = 512 * 1024 * 1024;

        public Builder(Context context) {
            File external = context.getExternalCacheDir();
            cacheRoot = new File(external != null ? external : context.getCacheDir(), "video-cache");
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot, maxCacheSize);
        }
    }
}
