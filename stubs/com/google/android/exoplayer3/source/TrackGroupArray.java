// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.source;

import com.google.android.exoplayer3.Format;

/** The tracks of the prepared source. */
public final class TrackGroupArray {
    public static final TrackGroupArray EMPTY = new TrackGroupArray();
    public final int length;
    /**
     * Unlike ExoPlayer, holds Formats, not TrackGroups.
     */
    private final Format[] formats;

    public TrackGroupArray(Format... formats) {
        this.formats = formats;
        this.length = formats.length;
    }

    public Format get(int index) {
        return formats[index];
    }

    public boolean isEmpty() {
        return length == 0;
    }
}
