// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3;

/** A load control with small buffers; MediaPlayer manages its own buffers, so nothing is tuned. */
public class LittleLoadControl implements LoadControl {
    public LittleLoadControl() {
    }
}
