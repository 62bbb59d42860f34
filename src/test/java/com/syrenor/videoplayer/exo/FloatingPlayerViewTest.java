/*
 * Checks PlayerView's floating-window mode. The view is hosted in an activity that reports itself
 * as a floating window and hands the view a FloatingWindowControl. The test plays a local file and
 * uses the control's own buttons to seek 15 s each way. It then cycles the window size through its
 * steps and reads the last size back from shared preferences, and taps the video to toggle the
 * window's buttons. The control and the test read the same preferences file, which is how the size
 * carries over into a new control.
 */
package com.syrenor.videoplayer.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.exoplayer3.SimpleExoPlayer;
import com.google.android.exoplayer3.source.ProgressiveMediaSource;
import com.google.android.exoplayer3.upstream.DefaultDataSourceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FloatingPlayerViewTest {

    /**
     * The floating window's host: its controls replace the player's own.
     */
    public static class FloatingHostActivity extends PlayerHostActivity {
        /**
         * Built in onCreate, so it exists before any PlayerView asks for it through
         * getFloatingWindowControl.
         */
        FloatingWindowControl control;
        /**
         * Counts the calls in which the view asks the host to wire a close button.
         */
        int closeButtons;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // This preferences name must match the one the test reads back for the saved window
            // size.
            control = new FloatingWindowControl(this, getSharedPreferences("video_player_shared_preference", Context.MODE_PRIVATE));
        }

        @Override
        public boolean isFloatingWindow() {
            return true;
        }

        @Override
        public void setFloatingCloseOnClickListener(android.widget.ImageView floatingWindowClose) {
            closeButtons++;
        }

        @Override
        public FloatingWindowControl getFloatingWindowControl() {
            return control;
        }
    }

    @Test
    public void floatingControlsSeekAndKeepTheirSize() throws IOException {
        FloatingHostActivity activity = Robolectric.buildActivity(FloatingHostActivity.class).setup().get();
        File clip = new File(activity.getCacheDir(), "popup.mp4");
        try (FileOutputStream out = new FileOutputStream(clip)) {
            out.write(new byte[512]);
        }
        Uri uri = Uri.fromFile(clip);
        // Registers a 60 000 ms duration and a 50 ms preparation delay for the file in
        // Robolectric's media shadow.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, uri), new ShadowMediaPlayer.MediaInfo(60000, 50));

        PlayerView view = new PlayerView(activity);
        // Setting the view as content is enough for the control's floating window view to end up
        // inside this PlayerView and for four close-button requests to reach the host. The
        // player's own controller stays at alpha 0, since the floating buttons stand in for it.
        activity.setContentView(view);
        assertSame(view, activity.control.getFloatingWindowView().getParent());
        assertEquals(4, activity.closeButtons);
        assertEquals(0f, view.getControllerView().getAlpha(), 0f);

        SimpleExoPlayer player = new SimpleExoPlayer.Builder(activity).build();
        view.setPlayer(player);
        player.prepare(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(activity, "test")).createMediaSource(uri));
        player.setPlayWhenReady(true);
        // One second of looper time lets the player get ready and play to about 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // From about 1 s, the forward button lands near 16 s, so at least 15 000 ms; the back
        // button then brings the position back below 15 000 ms.
        activity.control.getFast_15_f().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(player.getCurrentPosition() >= 15000);
        activity.control.getPre_15_f().performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        assertTrue(player.getCurrentPosition() < 15000);

        // small, middle, full, small again; the next window opens at the last size
        assertEquals(1, activity.control.get_big_small_type());
        // Two steps take the type from 1 to 3, and each step is saved to the preferences file.
        activity.control.deal_Big_small_type();
        activity.control.deal_Big_small_type();
        assertEquals(3, activity.control.get_big_small_type());
        SharedPreferences preferences = activity.getSharedPreferences("video_player_shared_preference", Context.MODE_PRIVATE);
        // A new control built on the same preferences starts at the saved type 3.
        assertEquals(3, new FloatingWindowControl(activity, preferences).get_big_small_type());
        // One more step wraps from 3 back to 1.
        activity.control.deal_Big_small_type();
        assertEquals(1, activity.control.get_big_small_type());

        // a tap on the video shows the window's buttons
        ViewGroup buttons = (ViewGroup) activity.control.getPre_15_f().getParent();
        // Records the buttons' starting visibility; the tap only has to change it, in whichever
        // direction.
        int hidden = buttons.getVisibility();
        view.performClick();
        assertTrue(hidden != buttons.getVisibility());
    }
}
