// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.source;

import java.util.List;

/** Repeats the wrapped source without end. */
public final class LoopingMediaSource extends BaseMediaSource {
    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        super(null, null);
        this.childSource = childSource;
    }

    @Override
    public void collectWindows(List<List<BaseMediaSource>> windows) {
        ((BaseMediaSource) childSource).collectWindows(windows);
    }

    @Override
    public boolean isLooping() {
        return true;
    }
}
