/*
 * Reads a string extra from an Intent, returning null instead of throwing if the read fails.
 */
package com.syrenor.base.util

import android.content.Intent

object IntentUtil {
    fun safeGetStringExtra(intent: Intent, name: String): String? {
        try {
            return intent.getStringExtra(name)
        } catch (e: Throwable) {
        }

        return null
    }
}
