/*
 * Hands playback from one screen to another. Objects that cannot travel in an Intent are kept in
 * public static fields: the player, its prepare parameters and the cover bitmap. URIs, ids, flags
 * and the seek time go as extras. startRelateViewDetails fills the "_back" fields and opens
 * VideoDetailsActiv in a new task. playOnPopupPlayer checks popup permission, fills the plain
 * fields and starts the FloatingWindowPlayer service. Each path stores a fresh System.nanoTime()
 * value both statically and as the "time_mark" extra, so the two hold the same value.
 */
package com.download.ytb.details.floating;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.common.unit.ALog;
import com.download.ytb.details.PlayAnalysisHelper;
import com.download.ytb.details.VideoDetailsActiv;
import com.google.android.exoplayer3.SimpleExoPlayer;

public class FloatingHelper {
    /**
     * time_mark is written only by playOnPopupPlayer and time_mark_back only by
     * startRelateViewDetails. Each equals the "time_mark" extra of the latest intent from that
     * method.
     */
    public static long time_mark = 0;
    public static long time_mark_back = 0;

    /**
     * Static references keep the same player instance reachable after the sender is gone, so the
     * sender and the receiving screen share one player.
     */
    public static SimpleExoPlayer mPlayer;
    public static SimpleExoPlayer mPlayer_back;

    public static PlayAnalysisHelper.PreparePlayParameter mPreparePlayParameter;
    public static PlayAnalysisHelper.PreparePlayParameter mPreparePlayParameter_back;

    public static Bitmap mCoverBitmap;

    public static void startRelateViewDetails(Context context,
                                              String uri_video,
                                              String uri_audio,
                                              String uri_subtitle,
                                              long seekToTime,
                                              boolean autoPlay_mark,
                                              boolean LocalVideoPlayMark,
                                              String curVideoId,
                                              String curCoverUrl,
                                              String nextVideoId,
                                              String nextCoverUrl,
                                              boolean HopeLandscapeMark,
                                              PlayAnalysisHelper.PreparePlayParameter mPreparePlayParameter,
                                              SimpleExoPlayer mPlayer) {
        // Stored before the activity is started, so the values are in place when the activity
        // reads them.
        mPreparePlayParameter_back = mPreparePlayParameter;
        mPlayer_back = mPlayer;

            Intent taskIntent = new Intent(context, VideoDetailsActiv.class);
            // This path always sends floatingMark as true.
            taskIntent.putExtra("floatingMark", true);

            // The assignment both updates time_mark_back and supplies the extra. nanoTime is
            // monotonic, not wall-clock time.
            taskIntent.putExtra("time_mark", time_mark_back = System.nanoTime());

            taskIntent.putExtra("uri_video", uri_video);
            taskIntent.putExtra("uri_audio", uri_audio);
            taskIntent.putExtra("HopeLandscapeMark", HopeLandscapeMark);
            taskIntent.putExtra("uri_subtitle", uri_subtitle);
            taskIntent.putExtra("seekToTime", seekToTime);
            taskIntent.putExtra("autoPlay_mark", autoPlay_mark);
            taskIntent.putExtra("LocalVideoPlayMark", LocalVideoPlayMark);
            taskIntent.putExtra("curVideoId", curVideoId);
            taskIntent.putExtra("curCoverUrl", curCoverUrl);
            taskIntent.putExtra("nextVideoId", nextVideoId);
            taskIntent.putExtra("nextCoverUrl", nextCoverUrl);

            // Starting an activity from a context that is not an Activity, such as a service,
            // requires FLAG_ACTIVITY_NEW_TASK.
            taskIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(taskIntent);

            ALog.i("200720p-FloatingWindowHelper-startRelateViewDetails-uri_video->" + uri_video
                    + "\n-uri_video->" + uri_video + "\n-uri_audio->" + uri_audio + "\n-uri_subtitle->" + uri_subtitle
                    + "\n-seekToTime->" + seekToTime + "-autoPlay_mark->" + autoPlay_mark
                    + "-LocalVideoPlayMark->" + LocalVideoPlayMark + "-curVideoId->" + curVideoId + "-curCoverUrl->" + curCoverUrl
                    + "\n-HopeLandscapeMark->" + HopeLandscapeMark
                    + "-nextVideoId->" + nextVideoId + "-nextCoverUrl->" + nextCoverUrl);
    }


    public static void playOnPopupPlayer(Context context, String uri_video, String uri_audio
            , String uri_subtitle, long seekToTime, boolean autoPlay_mark, boolean LocalVideoPlayMark, String curVideoId
            , String curCoverUrl, String nextVideoId, String nextCoverUrl, String title, String author, boolean HopeLandscapeMark
            , PlayAnalysisHelper.PreparePlayParameter mPreparePlayParameter, SimpleExoPlayer mPlayer
            , Bitmap mCoverBitmap) {
        // Without popup permission the method only shows a toast and returns, leaving the static
        // fields and time_mark unchanged.
        if (!PermissionHelper.isPopupEnabled(context)) {
            PermissionHelper.showPopupEnablementToast(context);
            return;
        }

        // Class-qualified because the parameters share the static fields' names and would
        // otherwise shadow them.
        FloatingHelper.mPreparePlayParameter = mPreparePlayParameter;
        FloatingHelper.mPlayer = mPlayer;
        FloatingHelper.mCoverBitmap = mCoverBitmap;

        Intent intent = new Intent(context, FloatingWindowPlayer.class);
        // The timestamp is assigned to time_mark and sent in the same expression, so the service
        // receives exactly the stored value.
        intent.putExtra("time_mark", time_mark = System.nanoTime());

        intent.putExtra("uri_video", uri_video);
        intent.putExtra("uri_audio", uri_audio);
        intent.putExtra("uri_subtitle", uri_subtitle);
        intent.putExtra("seekToTime", seekToTime);
        intent.putExtra("autoPlay_mark", autoPlay_mark);

        intent.putExtra("LocalVideoPlayMark", LocalVideoPlayMark);
        intent.putExtra("curVideoId", curVideoId);
        intent.putExtra("curCoverUrl", curCoverUrl);
        intent.putExtra("nextVideoId", nextVideoId);
        intent.putExtra("nextCoverUrl", nextCoverUrl);

        intent.putExtra("title", title);
        intent.putExtra("author", author);
        intent.putExtra("HopeLandscapeMark", HopeLandscapeMark);

        // Goes through startService below, which picks the start call allowed by the running API
        // level.
        startService(context, intent);

        ALog.i("200720p-FloatingWindowHelper-playOnPopupPlayer-uri_video->" + uri_video
                + "\n-uri_audio->" + uri_audio + "\n-uri_subtitle->" + uri_subtitle
                + "\n-seekToTime->" + seekToTime + "-autoPlay_mark->" + autoPlay_mark
                + "-LocalVideoPlayMark->" + LocalVideoPlayMark + "-curVideoId->" + curVideoId + "-curCoverUrl->" + curCoverUrl
                + "\n-HopeLandscapeMark->" + HopeLandscapeMark
                + "-nextVideoId->" + nextVideoId + "-nextCoverUrl->" + nextCoverUrl);
    }

    public static void startService(Context context, Intent intent) {
        // From API 26, a background start must use startForegroundService, and the service must
        // then call startForeground promptly or the system stops it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    public static void stopService(Context context) {
        // The intent only needs to name FloatingWindowPlayer; no extras are used to stop the
        // service.
        Intent intent = new Intent(context, FloatingWindowPlayer.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.stopService(intent);
        } else {
            context.stopService(intent);
        }
    }
}
