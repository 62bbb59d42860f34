// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.text;

/** A piece of subtitle text. */
public class Cue {
    /**
     * Only text; ExoPlayer's Cue also carries position and size.
     */
    public final CharSequence text;

    public Cue(CharSequence text) {
        this.text = text;
    }
}
