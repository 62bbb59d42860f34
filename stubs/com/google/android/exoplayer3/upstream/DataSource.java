// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Reads the bytes behind a URI. */
public interface DataSource {
    /**
     * Unlike ExoPlayer, returns a stream, not a length.
     */
    InputStream open(Uri uri) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
