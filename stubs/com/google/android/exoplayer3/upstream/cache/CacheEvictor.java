// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.upstream.cache;

import java.io.File;

public interface CacheEvictor {
    /** Deletes files of the directory until the rest fits. */
    void evict(File cacheDir);
}
