// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Opens file, content, asset and HTTP(S) URIs. */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final String userAgent;

    public DefaultDataSourceFactory(Context context, String userAgent) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.userAgent = userAgent;
    }

    public String getUserAgent() {
        return userAgent;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                String scheme = uri.getScheme();
                if (scheme == null || "file".equals(scheme)) {
                    String path = uri.getPath();
                    if (path != null && path.startsWith("/android_asset/")) {
                        return context.getAssets().open(path.substring("/android_asset/".length()));
                    }
                    return new FileInputStream(path);
                }
                if ("asset".equals(scheme)) {
                    return context.getAssets().open(uri.getPath().substring(1));
                }
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                    connection.setConnectTimeout(8000);
                    connection.setReadTimeout(8000);
                    connection.setRequestProperty("User-Agent", userAgent);
                    if (connection.getResponseCode() / 100 != 2) {
                        connection.disconnect();
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + uri);
                    }
                    return connection.getInputStream();
                }
                // Any other scheme, or a null path, goes straight to the content resolver here;
                // ExoPlayer's DefaultDataSource also handles udp, data, rtmp and raw-resource URIs
                // with their own sources.
                InputStream inputStream = context.getContentResolver().openInputStream(uri);
                if (inputStream == null) {
                    throw new IOException("Cannot open " + uri);
                }
                return inputStream;
            }
        };
    }
}
