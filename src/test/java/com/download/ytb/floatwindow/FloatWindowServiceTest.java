/*
 * Exercises both paths of `ServiceUtils.startFloatWindow`. Without overlay permission it must ask
 * for the overlay settings screen for a result and start no service. With permission it starts
 * `FloatWindowService`, which the test builds, drags by a known offset, destroys and builds again.
 * The second instance must open the bubble at the dragged position. Because a fresh service object
 * is used, that position must come from storage that outlives the first instance.
 */
package com.download.ytb.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowServiceTest {

    @Test
    public void withoutOverlayPermissionTheSettingsScreenIsAsked() {
        Application app = RuntimeEnvironment.getApplication();
        // the app-ops service of this host allows every op; an activity without it has no permission
        Activity activity = Robolectric.buildActivity(NoAppOpsActivity.class).setup().get();

        ServiceUtils.getInstance().startFloatWindow(activity, "http://127.0.0.1/v.mp4");

        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        // 0x111 (273) is the request code `startFloatWindow` is expected to pass with the settings
        // intent.
        assertEquals(0x111, asked.requestCode);
        // A null next service shows that nothing was started while permission was missing.
        assertEquals(null, shadowOf(app).getNextStartedService());
    }

    @Test
    public void bubbleIsShownDraggedAndKeepsItsPosition() {
        Application app = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ServiceUtils.getInstance().startFloatWindow(activity, "http://127.0.0.1/v.mp4");
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());

        ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class, started).create().startCommand(0, 1);
        List<View> shown = windowViews(app);
        // The last view added to the window manager is taken to be the bubble.
        View bubble = shown.get(shown.size() - 1);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        int startX = params.x;
        int startY = params.y;
        // Down at (10,10) then move to (110,160) is a drag of +100 in x and +150 in y, which the
        // final asserts expect on the window position. The up event ends the drag.
        touch(bubble, MotionEvent.ACTION_DOWN, 10, 10);
        touch(bubble, MotionEvent.ACTION_MOVE, 110, 160);
        touch(bubble, MotionEvent.ACTION_UP, 110, 160);
        service.destroy();
        // Destroy must remove exactly the one bubble view.
        assertEquals(shown.size() - 1, windowViews(app).size());

        // startId 2 marks a second start, and the fresh instance must restore the saved
        // coordinates.
        Robolectric.buildService(FloatWindowService.class, started).create().startCommand(0, 2);
        List<View> views = windowViews(app);
        WindowManager.LayoutParams again = (WindowManager.LayoutParams) views.get(views.size() - 1).getLayoutParams();
        assertEquals(startX + 100, again.x);
        assertEquals(startY + 150, again.y);
    }

    /**
     * Returning null for the app-ops service leaves the permission check no way to report the op
     * as allowed.
     */
    public static class NoAppOpsActivity extends Activity {
        @Override
        public Object getSystemService(String name) {
            return Context.APP_OPS_SERVICE.equals(name) ? null : super.getSystemService(name);
        }
    }

    private static List<View> windowViews(Context context) {
        ShadowWindowManagerImpl windowManager = (ShadowWindowManagerImpl) shadowOf((WindowManager) context.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /**
     * Down time and event time are both now, and meta state is 0. The event is recycled after
     * dispatch because the view does not keep it.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
