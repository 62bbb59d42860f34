/*
 * Holds the log tag and an interval only this object may change.
 */
package com.syrenor.spn.download

object Constants {
    val TAG = "DownloadManager"
    var mininterval = 1000
        private set
}
