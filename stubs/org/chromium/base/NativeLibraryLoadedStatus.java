// Stand-in for org.chromium.base.NativeLibraryLoadedStatus, the JNI glue of the native ad-filter
// library (libminiabp): the check before a native call. No library loader registers itself in this
// app, so there is nothing to check and the call goes through to the natives.
package org.chromium.base;

public class NativeLibraryLoadedStatus {
    private NativeLibraryLoadedStatus() {
    }

    public static void checkLoaded(boolean isMainDex) {
    }
}
