// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.source;

import android.net.Uri;

import com.google.android.exoplayer3.Format;
import com.google.android.exoplayer3.upstream.DataSource;

/** A whole file read as one sample, such as a subtitle file, shown beside the other sources. */
public final class SingleSampleMediaSource extends BaseMediaSource {
    private final Format format;
    private final long durationUs;

    private SingleSampleMediaSource(Uri uri, DataSource.Factory dataSourceFactory, Format format, long durationUs) {
        super(uri, dataSourceFactory);
        this.format = format;
        // Never read here, whereas the library uses it as the source's duration.
        this.durationUs = durationUs;
    }

    @Override
    public Format getTextFormat() {
        return format;
    }

    public static final class Factory {
        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }

        public SingleSampleMediaSource createMediaSource(Uri uri, Format format, long durationUs) {
            return new SingleSampleMediaSource(uri, dataSourceFactory, format, durationUs);
        }
    }
}
