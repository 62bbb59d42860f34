/*
 * Full-size overlay that shows the seek position during a progress gesture: an arrow icon whose
 * selected state marks backward movement, and a time label. onProgressChange turns a percentage of
 * the total duration into formatted time and compares it with the previous call's percentage to
 * pick the direction; onTimeChanged shows a raw seconds offset instead.
 */
package com.syrenor.videoplayer.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrenor.videoplayer.R;
import com.syrenor.videoplayer.utils.TimeUtils;

public class CommonGestureProgressView extends RelativeLayout {

    private ImageView mLogoIv;
    private TextView mTimeTxt;
    /**
     * Starts at -1 so a first call with any progress of 0 or more counts as forward.
     */
    private int mCurrentProgress = -1;

    public CommonGestureProgressView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.news_video_player_ges_progress, this);
        setLayoutParams(new LayoutParams(-1, -1));

        mTimeTxt = (TextView) findViewById(R.id.v_ges_current_time);
        mLogoIv = (ImageView) findViewById(R.id.v_ges_direction_logo);

    }

    public void onProgressChange(int currentProgress, int totalTime, int maxProgress) {
        if (currentProgress != mCurrentProgress) {
            if (currentProgress > mCurrentProgress) {
                mLogoIv.setSelected(false);
            } else if (currentProgress < mCurrentProgress) {
                mLogoIv.setSelected(true);
            }
        }

        // The result goes to transforSecond, which reads milliseconds: 25 percent of 240000 gives
        // 60000, shown as 01:00.
        int curTime = currentProgress * totalTime / 100;
        String currentTimeStr = TimeUtils.transforSecond(curTime);
        mTimeTxt.setText(currentTimeStr);
        mCurrentProgress = currentProgress;
    }

    public void onTimeChanged(boolean isForward, int time) {
        // Selected means backward, as in onProgressChange.
        mLogoIv.setSelected(!isForward);
        mTimeTxt.setText(time + "s");
    }
}
