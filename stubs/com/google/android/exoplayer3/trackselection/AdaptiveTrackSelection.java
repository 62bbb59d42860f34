// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.trackselection;

public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    /**
     * Creates no selections, unlike ExoPlayer's.
     */
    public static final class Factory implements TrackSelection.Factory {
        public Factory() {
        }
    }
}
