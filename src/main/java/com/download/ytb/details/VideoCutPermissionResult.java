/*
 * Permission callback that opens the video cut screen once granted. It reads the activity player's
 * position, duration and rotation-corrected frame size, picks the local or remote video and audio
 * paths, and shows VideoCutFragment in rlScreenShot with the captured bitmap. It then stops the
 * player's render and releases its composer; the fragment's dismiss callback later posts
 * VideoCutDismissRunnable to rebuild them.
 */
package com.download.ytb.details;

import android.graphics.Bitmap;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.syrenor.spn.permission.PermissionUtils;
import com.syrenor.spn.ui.ToastUtil;
import com.common.unit.FlurryUtil;
import com.common.unit.thread.LibTaskController;
import com.download.ytb.start.R;
import com.google.android.exoplayer3.SimpleExoPlayer;

import us.zaltemex.common.app.BaseApp;

class VideoCutPermissionResult implements PermissionUtils.PermissionResult {
    final VideoDetailsActiv activity;
    final String path;
    final Bitmap bitmap;

    VideoCutPermissionResult(VideoDetailsActiv activity, String path, Bitmap bitmap) {
        this.activity = activity;
        this.path = path;
        this.bitmap = bitmap;
    }

    @Override
    public void onGranted() {
        activity.rlScreenShot.setVisibility(View.VISIBLE);
        activity.rlScreenShot.removeAllViews();
        activity.mPlayerView.getControllerView().hide(true);

        long curPlayPos = activity.mPlayerView.getPlayer().getCurrentPosition();
        long playDur = activity.mPlayerView.getPlayer().getDuration();
        // Videos under 5000 ms are refused with a toast, and no cut screen is created.
        if (playDur < 1000L * 5L) {
            ToastUtil.show(BaseApp.getContext(),"video length too short");
            return;
        }

        int videoSourceW = ((SimpleExoPlayer) activity.mPlayerView.getPlayer()).getVideoFormat().width;
        int videoSourceH = ((SimpleExoPlayer) activity.mPlayerView.getPlayer()).getVideoFormat().height;
        int rotationDegrees = ((SimpleExoPlayer) activity.mPlayerView.getPlayer()).getVideoFormat().rotationDegrees;
        // A rotation of 90 or 270 means the frame is displayed sideways, so width and height swap.
        // The modulo maps values such as 450 to 90.
        rotationDegrees = rotationDegrees % 360;
        if (rotationDegrees == 90 || rotationDegrees == 270) {
            // These three XOR steps exchange the two values without a temporary variable.
            videoSourceW = videoSourceW ^ videoSourceH;
            videoSourceH = videoSourceW ^ videoSourceH;
            videoSourceW = videoSourceW ^ videoSourceH;
        }
        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        // LocalVideoPlayMark chooses the local file paths over the remote ones for both the video
        // and the audio.
        String videoPath = activity.LocalVideoPlayMark ? activity.localVideoPath : activity.videoPath;
        String audioPath = activity.LocalVideoPlayMark ? activity.localAudioPath : activity.audioPath;
        boolean isEffectEnable = activity.mPlayerView.isEffectEnable();
        activity.videoCutFragment = VideoCutFragment.newInstance(path, videoPath, audioPath, curPlayPos, playDur, videoSourceW, videoSourceH, activity.mPlayerView.isEffectEnable());
        // Set before show commits, so the bitmap is in place when the fragment's view is created;
        // the fragment recycles it on destroy.
        VideoCutFragment.bitmap = bitmap;
        activity.videoCutFragment.show(supportFragmentManager, "cut", R.id.rlScreenShot, activity.rlScreenShot, () -> {
            if (activity.mPlayerView != null && activity.mPlayerView.getControllerView() != null) {
                // Playback is restored through a posted runnable, and the activity's fragment
                // reference is cleared so a new cut can start.
                if(activity.mPlayerView != null)LibTaskController.post(new VideoCutDismissRunnable(this, isEffectEnable));
                activity.videoCutFragment = null;
            }
        });
        // The player's own render and composer are released while the cut screen uses the video;
        // VideoCutDismissRunnable rebuilds them on dismiss.
        if (activity.mPlayerView != null) {
            activity.mPlayerView.stopRender();
            activity.mPlayerView.releaseComposer();
        }
        FlurryUtil.logEvent("dl_video_player_selectVideo_click");
    }

    @Override
    public void onDenied() {

    }
}
