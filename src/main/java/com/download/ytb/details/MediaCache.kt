/*
 * Lazily builds a single process-wide ExoPlayer disk cache under filesDir/media_exo and returns
 * that same instance on every later call, evicting least recently used data once the byte limit is
 * passed.
 */
package com.download.ytb.details

import android.content.Context

import com.common.unit.ALog
import com.google.android.exoplayer3.upstream.cache.Cache
import com.google.android.exoplayer3.upstream.cache.LeastRecentlyUsedCacheEvictor
import com.google.android.exoplayer3.upstream.cache.SimpleCache

import java.io.File

object MediaCache {
    private var simpleCache : SimpleCache? = null
    fun getCache(context: Context): Cache {
        if (simpleCache == null) {
            ALog.i("MediaCache-context.cacheDir->" + context.cacheDir)
            ALog.i("MediaCache-context.getFilesDir()->" + context.filesDir)
            // 200 * 1024 * 1024 is 209,715,200 bytes, computed as Int and then widened; contexts
            // passed after the first call are only logged.
            simpleCache = SimpleCache(File(context.filesDir, "media_exo"), LeastRecentlyUsedCacheEvictor((200 * 1024 * 1024).toLong()))
        }
        return simpleCache!!
    }
}
