/*
 * Builds the launcher activity three times with push extras and reads which activity each launch
 * started. The API server is given a music list with id m1, which gives the music route data to
 * resolve. That route answers asynchronously, so the test polls for it. The push helper clears the
 * application's queue of started intents before each launch, so every read sees only that launch's
 * starts.
 */
package com.download.turbo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.download.ytb.apiserver.ApiServer;
import com.download.ytb.music.bean.MusicListBean;
import com.download.ytb.music.detail.MusicDetailActivity;
import com.syrenor.spn.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** A push opens the launcher with source "fcm": type url opens the page, music the music page, an empty content stays. */
@RunWith(RobolectricTestRunner.class)
public class LoadingPushJobTest {

    @After
    public void stop() {
        ApiServer.stop();
    }

    @Test
    public void pushRoutes() throws Exception {
        ApiServer.start();
        // Registers the list "m1" titled "Hits"; the music push below looks it up by that id, and
        // the detail intent must carry this title.
        ApiServer.putMusicList("m1", "Hits", "", "sub", "tag");

        LoadingActivity url = push("url", "http://127.0.0.1/page.html");
        Intent page = shadowOf(url).getNextStartedActivity(); // the last started comes first
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page.html", page.getDataString());
        // The url route goes through the browser, with the url as the intent data and the action
        // extra "open_url".
        assertEquals("open_url", page.getStringExtra("key_action"));

        LoadingActivity music = push("music", "m1");
        // Up to 50 rounds of a real 100 ms sleep plus a looper idle, about 5 s in all, give the
        // lookup time to post its result; the loop stops as soon as the activity finishes.
        for (int i = 0; i < 50 && !music.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent detail = shadowOf(music).getNextStartedActivity();
        assertEquals(MusicDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Hits", detail.<MusicListBean>getParcelableExtra("key_musicListBean").title);

        // An empty content: even after 3 s of looper time nothing is started and the launcher
        // stays open.
        LoadingActivity empty = push("youtube", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertFalse(empty.isFinishing());
    }

    private static LoadingActivity push(String type, String content) {
        // Started intents are recorded on the application's shadow, so clearing there drops those
        // of earlier launches before this one is built.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // ACTION_MAIN with source "fcm" marks the launch as a push; type and content choose the
        // route.
        Intent intent = new Intent(Intent.ACTION_MAIN).putExtra("source", "fcm").putExtra("type", type).putExtra("content", content);
        return Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
    }
}
