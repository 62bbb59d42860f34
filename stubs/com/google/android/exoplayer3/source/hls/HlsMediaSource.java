// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.source.hls;

import android.net.Uri;

import com.google.android.exoplayer3.source.BaseMediaSource;
import com.google.android.exoplayer3.upstream.DataSource;

/** An HLS playlist; MediaPlayer plays .m3u8 URIs itself. */
public final class HlsMediaSource extends BaseMediaSource {
    /**
     * Only holds the URI; ExoPlayer's loads HLS playlists itself.
     */
    private HlsMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        super(uri, dataSourceFactory);
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri, dataSourceFactory);
        }
    }
}
