package com.syrenor.spn;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.syrenor.spn.activity.ActivityObservable;
import com.syrenor.videoplayer.exo.FloatingWindowControl;
import com.syrenor.videoplayer.exo.PlayerHelper;

/**
 * Base of the browser's activities. Views can be laid over the whole content (cover views), and the
 * results of started activities and permission requests are handed to ActivityObservable, where the
 * page features that asked for them listen. It hosts the player view (VideoPlayerActivity) as a
 * plain full-screen player: no floating window.
 */
public class TxActivity extends AppCompatActivity implements PlayerHelper {

    public void onClickToFloatingW(View v) {}
    public void onFloatingWindowEnd() {}
    public void checkExternalStoragePermission(Context context, Runnable run, String message) { run.run(); }
    public boolean isLocalVideoPlay() { return false; }
    public boolean isFloatingWindow() { return false; }
    public boolean onFloatingWindowStartMove(float startRawX, float startRawY, float deltaX, float deltaY) { return false; }
    public void setFloatingCloseOnClickListener(ImageView floatingWindowClose) {}
    public SeekBar getLittleSeekBar() { return null; }
    public FloatingWindowControl getFloatingWindowControl() { return null; }

    public void addCoverView(View view) {
        if (view.getParent() != null) {
            return;
        }
        FrameLayout content = findViewById(android.R.id.content);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void removeCoverView(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * The root view of what setContentView set, or null before it is set.
     */
    @Nullable
    public View getContentRootView() {
        ViewGroup content = findViewById(android.R.id.content);
        return content == null || content.getChildCount() == 0 ? null : content.getChildAt(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivityObservable.INSTANCE.notifyObservers(this,
                new ActivityObservable.ActivityResult(requestCode, resultCode, data));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ActivityObservable.INSTANCE.notifyObservers(this,
                new ActivityObservable.RequestPermissionsResult(requestCode, permissions, grantResults));
    }
}
