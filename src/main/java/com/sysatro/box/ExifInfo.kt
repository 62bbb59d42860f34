/*
 * Holds an image's rotation and its horizontal flip flag.
 */
package com.sysatro.box

internal data class ExifInfo constructor(val rotation: Int, val flipHorizontal: Boolean)
