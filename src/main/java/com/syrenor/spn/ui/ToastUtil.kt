/*
 * Shows a centered toast from either a string resource id or a plain string. Only whether the
 * context is null is checked; the toast itself is built against the application returned by Tools,
 * so the caller's context does not need to still be alive. Any exception thrown while handing the
 * work to UIController is caught and recorded as a single fixed analytics event, so it never
 * reaches the caller.
 */
package com.syrenor.spn.ui

import android.content.Context

import com.common.unit.FlurryUtil
import com.common.unit.Tools
import us.zaltemex.common.utils.UIController

/**
 * Each show posts its toast to the main thread, through the application context, and needs only a
 * non-null context argument; a null context shows nothing.
 */
class ToastUtil {
    companion object {
        @JvmStatic
        fun show(context: Context?, content: Int) {
            context ?: return
            try {
                UIController.getInstance().runOnUI { com.common.unit.util.ToastUtil.showToastCenter(Tools.getApplication(), content) }
            } catch (e: Exception) {
                FlurryUtil.logEvent(
                    "DL_EXCEPTION_001", "Exception",
                    "Exception-SpnClearTraceActivity-kotlinx-coroutines-android"
                )
            }
        }

        /**
         * The string is shown directly as the toast text; it is not looked up as a resource.
         */
        @JvmStatic
        fun show(context: Context?, messageResId: String) {
            context ?: return
            try {
                UIController.getInstance().runOnUI { com.common.unit.util.ToastUtil.showToastCenter(Tools.getApplication(), messageResId) }
            } catch (e: Exception) {
                FlurryUtil.logEvent(
                    "DL_EXCEPTION_001", "Exception",
                    "Exception-SpnClearTraceActivity-kotlinx-coroutines-android"
                )
            }
        }

        fun show(context: Context?, content: Int, isLong: Boolean) {
            context ?: return
            try {
                UIController.getInstance().runOnUI { com.common.unit.util.ToastUtil.showToastCenter(Tools.getApplication(), content) }
            } catch (e: Exception) {
                FlurryUtil.logEvent(
                    "DL_EXCEPTION_001", "Exception",
                    "Exception-SpnClearTraceActivity-kotlinx-coroutines-android"
                )
            }
        }
    }
}
