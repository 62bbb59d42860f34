/*
 * Runs after the cut screen closes. It rebuilds the activity player's output, using the video
 * composer when effects were on and a plain texture view otherwise, and then resumes playback.
 */
package com.download.ytb.details;

class VideoCutDismissRunnable implements Runnable {
    final VideoCutPermissionResult permissionResult;
    final boolean isEffectEnable;

    VideoCutDismissRunnable(VideoCutPermissionResult permissionResult, boolean isEffectEnable) {
        this.permissionResult = permissionResult;
        this.isEffectEnable = isEffectEnable;
    }

    @Override
    public void run() {
        if (isEffectEnable) {
            permissionResult.activity.mPlayerView.initVideoComposer(false, false);
        } else {
            permissionResult.activity.mPlayerView.addTextureView();
        }
        permissionResult.activity.mPlayerView.getControllerView().play();
    }
}
