/*
 * Simulates Firebase pushes by starting `YtbFCMService` with a MESSAGING_EVENT intent carrying
 * title, body, type and content extras. It then inspects the application's shadow
 * NotificationManager. The tests check that a push with content posts one notification whose
 * PendingIntent opens LoadingActivity with the same type and content, that empty content posts
 * nothing, and that two pushes keep separate data.
 */
package com.download.ytb.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class YtbFCMServiceTest {

    /**
     * Type defaults to "youtube", so only the content varies between callers.
     */
    private static ShadowNotificationManager deliver(String content) {
        return deliver("youtube", content);
    }

    private static ShadowNotificationManager deliver(String type, String content) {
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("notification.title", "New video")
                .putExtra("notification.body", "Watch it now")
                .putExtra("type", type)
                .putExtra("content", content);
        // A new service instance handles each push and is never destroyed. The notification
        // manager is shared by the application, so notifications from several calls in one test
        // accumulate there, and the last test depends on that.
        Robolectric.buildService(YtbFCMService.class, push).create().startCommand(0, 1);
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void pushWithContentPostsNotificationThatOpensLauncherWithItsData() {
        ShadowNotificationManager manager = deliver("dQw4w9WgXcQ");
        assertEquals(1, manager.size());
        Notification notification = manager.getAllNotifications().get(0);
        assertEquals("New video", notification.extras.getString(Notification.EXTRA_TITLE));
        // The shadow PendingIntent returns the intent it wraps, so its target and extras can be
        // read without sending it.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.download.turbo.start.LoadingActivity", open.getComponent().getClassName());
        assertEquals("youtube", open.getStringExtra("type"));
        assertEquals("dQw4w9WgXcQ", open.getStringExtra("content"));
    }

    @Test
    public void pushWithEmptyContentPostsNothing() {
        assertEquals(0, deliver("").size());
    }

    @Test
    public void eachPushOpensWithItsOwnData() {
        deliver("youtube", "dQw4w9WgXcQ");
        ShadowNotificationManager manager = deliver("url", "https://example.org/page");
        Set<String> opened = new HashSet<>();
        for (Notification notification : manager.getAllNotifications()) {
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            opened.add(open.getStringExtra("type") + " " + open.getStringExtra("content"));
        }
        assertEquals(new HashSet<>(Arrays.asList("youtube dQw4w9WgXcQ", "url https://example.org/page")), opened);
    }
}
