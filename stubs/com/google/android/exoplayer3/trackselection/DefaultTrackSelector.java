// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.trackselection;

import android.content.Context;

/** MediaPlayer picks its own tracks; the selector only keeps what it was given. */
public class DefaultTrackSelector {
    private final Context context;
    private final TrackSelection.Factory trackSelectionFactory;

    public DefaultTrackSelector(Context context, TrackSelection.Factory trackSelectionFactory) {
        this.context = context;
        this.trackSelectionFactory = trackSelectionFactory;
    }
}
