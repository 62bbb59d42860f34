package com.sysatro.box

import android.app.Application

/**
 * Where Box keeps its caches: the net and image folders are appended to cachePath.
 */
class BoxConfig(val app: Application) {
    /**
     * netFolder and imageFolder are joined to this as plain strings, so they keep their leading
     * slash.
     */
    var cachePath: String = app.cacheDir.absolutePath
    var netFolder: String = "/netCache"
    var imageFolder: String = "/imageCache"
}
