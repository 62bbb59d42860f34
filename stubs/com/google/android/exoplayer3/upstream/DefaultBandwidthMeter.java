// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.upstream;

import android.content.Context;

/** MediaPlayer measures its own bandwidth; the meter only exists to be handed to the builder. */
public final class DefaultBandwidthMeter {
    private DefaultBandwidthMeter() {
    }

    public static final class Builder {
        /**
         * The context is ignored.
         */
        public Builder(Context context) {
        }

        public DefaultBandwidthMeter build() {
            return new DefaultBandwidthMeter();
        }
    }
}
