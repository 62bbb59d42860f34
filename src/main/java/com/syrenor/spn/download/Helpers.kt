/*
 * Builds a numbered variant of a file name by putting "(i)" before the last extension, so "a.mp4"
 * with 2 gives "a(2).mp4", "song" gives "song(2)", and an empty name gives "default".
 */
package com.syrenor.spn.download

import android.text.TextUtils

object Helpers {
    fun getFullFileName(fileName: String, i: Int): String {
        if (TextUtils.isEmpty(fileName)) {
            return "default"
        }

        var name = fileName
        var xx: String
        val i0 = fileName.lastIndexOf('.')
        if (i0 < 0) {
            xx = ""
        } else {
            xx = fileName.substring(i0)
            name = fileName.substring(0, i0)
        }

        return "$name($i)$xx"
    }
}
