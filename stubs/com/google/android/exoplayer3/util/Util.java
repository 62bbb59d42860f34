// Stand-in for the renamed player library (ExoPlayer 2.11 API, package com.google.android.exoplayer3), which no registry serves.
package com.google.android.exoplayer3.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.os.Build;

public final class Util {
    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        String versionName;
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "?";
        }
        // Ends in MediaPlayer, where ExoPlayer appends its library version.
        return applicationName + "/" + versionName + " (Linux;Android " + Build.VERSION.RELEASE + ") MediaPlayer";
    }

    /** The encoding of integer PCM of the given depth (24 and 32 bit use the player's own values). */
    public static int getPcmEncoding(int bitDepth) {
        switch (bitDepth) {
            case 8:
                return AudioFormat.ENCODING_PCM_8BIT;
            case 16:
                return AudioFormat.ENCODING_PCM_16BIT;
            case 24:
                return 0x80000000;
            case 32:
                return 0x40000000;
            default:
                return AudioFormat.ENCODING_INVALID;
        }
    }
}
