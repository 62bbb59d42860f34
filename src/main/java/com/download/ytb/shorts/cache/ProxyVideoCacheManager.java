/*
 * Lazily builds one HttpProxyCacheServer on the first getProxy call and returns that same instance
 * afterwards, with a total cache cap of 1024³ bytes (1 GiB).
 */
package com.download.ytb.shorts.cache;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;

public class ProxyVideoCacheManager {

    private static HttpProxyCacheServer sharedProxy;

    public static HttpProxyCacheServer getProxy(Context context) {
        return sharedProxy == null ? (sharedProxy = newProxy(context)) : sharedProxy;
    }

    private static HttpProxyCacheServer newProxy(Context context) {
        return new HttpProxyCacheServer.Builder(context)
                .maxCacheSize(1024 * 1024 * 1024)
                .build();
    }
}
