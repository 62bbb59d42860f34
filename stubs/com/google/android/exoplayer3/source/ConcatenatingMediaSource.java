// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.source;

import java.util.ArrayList;
import java.util.List;

/** Sources played one after the other, each a window. */
public final class ConcatenatingMediaSource extends BaseMediaSource {
    private final List<MediaSource> mediaSources = new ArrayList<>();

    public ConcatenatingMediaSource(MediaSource... mediaSources) {
        super(null, null);
        for (MediaSource source : mediaSources) {
            this.mediaSources.add(source);
        }
    }

    public synchronized void addMediaSource(MediaSource mediaSource) {
        mediaSources.add(mediaSource);
    }

    public synchronized void clear() {
        mediaSources.clear();
    }

    @Override
    public synchronized void collectWindows(List<List<BaseMediaSource>> windows) {
        // Each source must be a BaseMediaSource, or the cast throws.
        for (MediaSource source : mediaSources) {
            ((BaseMediaSource) source).collectWindows(windows);
        }
    }
}
