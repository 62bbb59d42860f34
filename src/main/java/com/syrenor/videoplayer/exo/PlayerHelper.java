/*
 * Declares what a player view needs from its host: moving, closing and controlling a floating
 * window, checking storage permission before running a task, reporting local or floating playback,
 * and supplying the small seek bar.
 */
package com.syrenor.videoplayer.exo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

public interface PlayerHelper {

    void onClickToFloatingW(View v);

    //全部关闭
    void onFloatingWindowEnd();

    //检查权限
    void checkExternalStoragePermission(Context context, Runnable run, String message);

    boolean isLocalVideoPlay();

    boolean isFloatingWindow();

    //return 是否移动
    boolean onFloatingWindowStartMove(float startRawX, float startRawY, float deltaX, float deltaY);


    void setFloatingCloseOnClickListener(ImageView floatingWindowClose);

    SeekBar getLittleSeekBar();

    FloatingWindowControl getFloatingWindowControl();
}
