/*
 * Full-size overlay for a volume gesture that inflates a layout holding an icon and a progress
 * bar; onVolumeChange moves the bar to the given progress and setIcon swaps the icon image.
 */
package com.syrenor.videoplayer.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.syrenor.videoplayer.R;
import com.syrenor.videoplayer.utils.VLogger;

public class CommonGestureVolumeView extends RelativeLayout {

    private final ProgressBar mProgressBar;

    private ImageView mVoiceImg;

    public CommonGestureVolumeView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.news_video_player_ges_volume, this);

        mVoiceImg = findViewById(R.id.volume_icon);

        setLayoutParams(new LayoutParams(-1, -1));

        mProgressBar = (ProgressBar) findViewById(R.id.volume_ges_progressbar);
    }

    public void onVolumeChange(int progress, int progressMax) {
        // Logged only while VLogger.LOG_ENABLE is true; the bar is updated either way.
        VLogger.e("CommonGestureVolumeView", "volume", progress);
        mProgressBar.setProgress(progress);
    }

    public void setIcon(int resId) {
        mVoiceImg.setImageResource(resId);
    }
}
