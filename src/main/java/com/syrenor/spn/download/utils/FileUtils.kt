/*
 * Deletes or renames files through java.io.File: deleteFile either removes the file or, when
 * marking, renames it beside itself with a DEL_ prefix, and renameFile creates the target's
 * missing parent folders before moving the file.
 */
package com.syrenor.spn.download.utils

import java.io.File

class FileUtils {
    companion object {
        fun deleteFile(absPath: String, markDelete: Boolean): Boolean {
            val file = File(absPath)
            if (markDelete) {
                val name = file.name
                val parent = file.parent
                // Stays in the same folder, e.g. /d/a.mp4 becomes /d/DEL_a.mp4.
                return file.renameTo(File(parent,"DEL_$name"))
            } else if (file.exists()) {
                return file.delete()
            }
            // Also reached when an unmarked file does not exist.
            return false
        }

        fun renameFile(absPath: String, toPath: String): Boolean {
            val file = File(absPath)
            val newPath = File(toPath)
            val parentPath = newPath.parent
            val parentFile = File(parentPath)
            if (!parentFile.exists()) {
                parentFile.mkdirs()
            }
            return file.renameTo(newPath)
        }
    }
}
