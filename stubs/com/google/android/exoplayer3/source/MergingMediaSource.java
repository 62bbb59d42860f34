// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.source;

import java.util.ArrayList;
import java.util.List;

/** Sources played together (video, separate audio, subtitles) as one window. */
public final class MergingMediaSource extends BaseMediaSource {
    private final MediaSource[] mediaSources;

    public MergingMediaSource(MediaSource... mediaSources) {
        super(null, null);
        this.mediaSources = mediaSources;
    }

    @Override
    public void collectWindows(List<List<BaseMediaSource>> windows) {
        List<BaseMediaSource> layers = new ArrayList<>();
        for (MediaSource source : mediaSources) {
            List<List<BaseMediaSource>> parts = new ArrayList<>();
            ((BaseMediaSource) source).collectWindows(parts);
            // Keeps only each source's first window, dropping the rest.
            if (!parts.isEmpty()) {
                layers.addAll(parts.get(0));
            }
        }
        windows.add(layers);
    }
}
