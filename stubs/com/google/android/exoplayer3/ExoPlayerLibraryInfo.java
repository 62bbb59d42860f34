// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3;

import java.util.HashSet;

public final class ExoPlayerLibraryInfo {
    private static final HashSet<String> registeredModules = new HashSet<>();

    private ExoPlayerLibraryInfo() {
    }

    public static synchronized void registerModule(String name) {
        registeredModules.add(name);
    }
}
