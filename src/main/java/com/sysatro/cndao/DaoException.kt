/*
 * SQLException subtype that can carry a cause; the cause is attached through a guard that logs a
 * failure instead of throwing it.
 */
package com.sysatro.cndao

import android.database.SQLException

/**
 * A [SQLException] with the additional feature of carrying a cause.
 */
class DaoException : SQLException {
    constructor() : super()
    constructor(error: String) : super(error)
    constructor(error: String, cause: Throwable) : super(error) {
        safeInitCause(cause)
    }

    protected fun safeInitCause(cause: Throwable) {
        // initCause throws if a cause is already set; that failure and the given cause are both
        // logged, not rethrown.
        try {
            initCause(cause)
        } catch (e: Throwable) {
            DaoLog.e("Could not set initial cause", e)
            DaoLog.e("Initial cause is:", cause)
        }
    }

    companion object {
        private const val serialVersionUID = -5877937327907457779L
    }
}
