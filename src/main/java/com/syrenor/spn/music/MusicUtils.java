package com.syrenor.spn.music;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.download.ytb.musicplayer.MusicPlayerActivity;
import com.download.ytb.widget.BlurTransFormation;

import java.util.Locale;

public class MusicUtils {

    /**
     * Opens the music player on one track (seekMs into it). from "musicList" makes the player play
     * the queue of MusicCtrlHelper, starting at the track of this title.
     */
    public static void startMusicPlayer(Context context, String title, long seekMs, String coverUrl, String audioUrl,
                                        String author, boolean isLocal, String from, boolean isDownload) {
        Intent intent = new Intent(context, MusicPlayerActivity.class);
        intent.putExtra("DATA_MUSIC_PLAY_SEEKTIME", seekMs);
        intent.putExtra("DATA_MUSIC_PLAY_TITLE", title);
        intent.putExtra("DATA_MUSIC_PLAY_AUTHOR", author);
        intent.putExtra("DATA_MUSIC_PLAY_AUDIOURL", audioUrl);
        intent.putExtra("DATA_MUSIC_PLAY_COVERURL", coverUrl);
        intent.putExtra("DATA_MUSIC_ISLOCAL", isLocal);
        intent.putExtra("DATA_MUSIC_FROM", from);
        intent.putExtra("DATA_MUSIC_IS_DOWNLOAD", isDownload);
        // Needed because the caller can be a service, which has no task of its own to start an
        // activity in.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static Bitmap fastBlur(Bitmap bitmap, int radius) {
        return BlurTransFormation.blur(bitmap, radius);
    }

    /** Milliseconds as mm:ss, or h:mm:ss from an hour on. */
    public static String dateFormat(int ms) {
        // Negative time shows as 00:00. E.g. 65000 gives "01:05" and 3725000 gives "1:02:05".
        int seconds = Math.max(0, ms) / 1000;
        int hours = seconds / 3600, minutes = seconds % 3600 / 60, rest = seconds % 60;
        // Locale.US keeps ASCII digits whatever the device language.
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, rest)
                : String.format(Locale.US, "%02d:%02d", minutes, rest);
    }
}
