// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.upstream.cache;

import android.net.Uri;

import com.google.android.exoplayer3.upstream.DataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Reads network URIs through the cache: a cached copy is served, else it is fetched and kept. */
public final class CacheDataSourceFactory implements DataSource.Factory {
    private final Cache cache;
    private final DataSource.Factory upstreamFactory;

    public CacheDataSourceFactory(Cache cache, DataSource.Factory upstreamFactory) {
        this.cache = cache;
        this.upstreamFactory = upstreamFactory;
    }

    @Override
    public DataSource createDataSource() {
        final DataSource upstream = upstreamFactory.createDataSource();
        return new DataSource() {
            @Override
            public InputStream open(Uri uri) throws IOException {
                String scheme = uri.getScheme();
                if (!"http".equals(scheme) && !"https".equals(scheme)) {
                    return upstream.open(uri);
                }
                File file = cache.getCacheFile(uri.toString());
                if (file.exists()) {
                    file.setLastModified(System.currentTimeMillis());
                    return new FileInputStream(file);
                }
                File partial = new File(file.getPath() + ".part");
                // The whole response is copied to disk before any stream is returned, unlike
                // ExoPlayer's CacheDataSource, which writes cache spans while the player reads.
                try (InputStream in = upstream.open(uri); OutputStream out = new FileOutputStream(partial)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                if (!partial.renameTo(file)) {
                    throw new IOException("Cannot write " + file);
                }
                cache.onFileWritten(file);
                return new FileInputStream(file);
            }
        };
    }
}
