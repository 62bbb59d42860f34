/*
 * A minimal PlayerHelper host for the player tests. It is a fragment activity that reports local
 * video playback and says it is no floating window. It ignores floating-window clicks and moves,
 * and it has no little seek bar and no floating control. FloatingPlayerViewTest subclasses it to
 * turn the floating parts on.
 */
package com.syrenor.videoplayer.exo;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

/**
 * A screen playing a local file in a {@link PlayerView}, as the details screen hosts it.
 */
public class PlayerHostActivity extends FragmentActivity implements PlayerHelper {

    @Override
    public void onClickToFloatingW(View v) {
    }

    @Override
    public void onFloatingWindowEnd() {
    }

    @Override
    public void checkExternalStoragePermission(Context context, Runnable run, String message) {
        // Runs the action at once, as if storage permission were already granted, so anything
        // behind this check goes on without a prompt.
        run.run();
    }

    @Override
    public boolean isLocalVideoPlay() {
        return true;
    }

    @Override
    public boolean isFloatingWindow() {
        return false;
    }

    @Override
    public boolean onFloatingWindowStartMove(float startRawX, float startRawY, float deltaX, float deltaY) {
        return false;
    }

    @Override
    public void setFloatingCloseOnClickListener(ImageView floatingWindowClose) {
    }

    @Override
    public SeekBar getLittleSeekBar() {
        return null;
    }

    @Override
    public FloatingWindowControl getFloatingWindowControl() {
        return null;
    }
}
