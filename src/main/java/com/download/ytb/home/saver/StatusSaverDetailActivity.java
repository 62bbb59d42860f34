/*
 * Opens the status detail pager at a position passed in the intent, and answers every PlayerHelper
 * call with an inert result so the player runs without floating-window features.
 */
package com.download.ytb.home.saver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.viewpager.widget.ViewPager;

import com.download.ytb.home.saver.adapter.SaverDetailPagerAdapter;
import com.download.ytb.start.BaseActivity;
import com.syrenor.videoplayer.exo.FloatingWindowControl;
import com.syrenor.videoplayer.exo.PlayerHelper;

/**
 * The saved statuses one per page, opened at the one tapped in the status list. It hosts the
 * detail's player view as a plain player: no floating window.
 */
public class StatusSaverDetailActivity extends BaseActivity implements PlayerHelper {

    private static final String EXTRA_POSITION = "position";

    /**
     * The floating-window callbacks do nothing and the queries answer false or null, so the player
     * treats this screen as a normal, non-floating one.
     */
    public void onClickToFloatingW(View v) {}
    public void onFloatingWindowEnd() {}
    /**
     * No permission check is made: the given runnable runs at once and the message is ignored.
     */
    public void checkExternalStoragePermission(Context context, Runnable run, String message) { run.run(); }
    public boolean isLocalVideoPlay() { return false; }
    public boolean isFloatingWindow() { return false; }
    public boolean onFloatingWindowStartMove(float startRawX, float startRawY, float deltaX, float deltaY) { return false; }
    public void setFloatingCloseOnClickListener(ImageView floatingWindowClose) {}
    public SeekBar getLittleSeekBar() { return null; }
    public FloatingWindowControl getFloatingWindowControl() { return null; }

    public static void actionStart(Context context, int position) {
        Intent intent = new Intent(context, StatusSaverDetailActivity.class);
        intent.putExtra(EXTRA_POSITION, position);
        // Starting an activity from a context that is not an activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewPager viewPager = new ViewPager(this);
        // The pager needs a view id because the fragment manager places the page fragments by the
        // id of their container.
        viewPager.setId(View.generateViewId());
        setContentView(viewPager);
        // The start position defaults to 0 when the extra is missing.
        viewPager.setAdapter(new SaverDetailPagerAdapter(this, getSupportFragmentManager(),
                getIntent().getIntExtra(EXTRA_POSITION, 0)));
    }
}
