// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.util;

/** Loads native libraries once, on the first isAvailable() call. */
public final class LibraryLoader {
    private String[] nativeLibraries;
    private boolean loadAttempted;
    private boolean isAvailable;

    public LibraryLoader(String... libraries) {
        nativeLibraries = libraries;
    }

    public synchronized boolean isAvailable() {
        if (loadAttempted) {
            return isAvailable;
        }
        loadAttempted = true;
        try {
            for (String lib : nativeLibraries) {
                System.loadLibrary(lib);
            }
            isAvailable = true;
        } catch (UnsatisfiedLinkError exception) {
            Log.i("LibraryLoader", "Failed to load " + java.util.Arrays.toString(nativeLibraries));
        }
        return isAvailable;
    }
}
