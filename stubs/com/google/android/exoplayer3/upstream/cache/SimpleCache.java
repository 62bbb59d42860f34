// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.upstream.cache;

import java.io.File;

/** A directory of cached files, one per key, kept in size by the evictor. */
public final class SimpleCache implements Cache {
    private final File cacheDir;
    private final CacheEvictor evictor;

    /**
     * Unlike ExoPlayer, several instances may share one folder.
     */
    public SimpleCache(File cacheDir, CacheEvictor evictor) {
        this.cacheDir = cacheDir;
        this.evictor = evictor;
        cacheDir.mkdirs();
    }

    @Override
    public File getCacheFile(String key) {
        return new File(cacheDir, Integer.toHexString(key.hashCode()) + "_" + key.length());
    }

    @Override
    public synchronized void onFileWritten(File file) {
        evictor.evict(cacheDir);
    }
}
