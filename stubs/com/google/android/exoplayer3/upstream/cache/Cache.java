// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.upstream.cache;

import java.io.File;

public interface Cache {
    /** The file that holds (or will hold) the bytes of the given key. */
    File getCacheFile(String key);

    /** Called after a file was written, so the cache can evict what is over its size. */
    void onFileWritten(File file);
}
