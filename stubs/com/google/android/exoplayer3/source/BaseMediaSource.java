// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.source;

import android.net.Uri;

import com.google.android.exoplayer3.Format;
import com.google.android.exoplayer3.upstream.DataSource;

import java.util.List;

/**
 * A source the MediaPlayer-based player can open: a single media URI, or a text track. Composite
 * sources list their parts as windows (played one after the other) and layers (played together).
 */
public abstract class BaseMediaSource implements MediaSource {
    public final Uri uri;
    public final DataSource.Factory dataSourceFactory;

    protected BaseMediaSource(Uri uri, DataSource.Factory dataSourceFactory) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
    }

    /** The text format of this source, or null for audio/video. */
    public Format getTextFormat() {
        return null;
    }

    /** Adds the windows of this source, each a list of sources played together. */
    public void collectWindows(List<List<BaseMediaSource>> windows) {
        List<BaseMediaSource> layer = new java.util.ArrayList<>();
        layer.add(this);
        windows.add(layer);
    }

    /** Whether the source repeats itself without end. */
    public boolean isLooping() {
        return false;
    }
}
