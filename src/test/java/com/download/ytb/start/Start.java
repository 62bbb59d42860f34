package com.download.ytb.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.download.ytb.apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command of the README (not a test): boots the app under Robolectric from its launcher activity,
 * or the Application alone while no launcher is in the build, and prints what the first screen shows, then the
 * screen it opens (the splash opens the browser's main screen). The
 * stand-in of the app's API server runs on 127.0.0.1 meanwhile, and the app's base URL setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server starts before the app makes requests and prints the address it listens on.
        System.out.println("API server stand-in at " + ApiServer.start());
        System.out.println("started " + app.getClass().getName() + " in process " + app.getPackageName());
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The launcher is looked up as the manifest declares it, so no activity class is named
        // here.
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(main, 0);
        if (launchers.isEmpty()) {
            System.out.println("no launcher activity in the build yet");
            return;
        }
        // Takes the first match. With several launchers, the package manager's order decides.
        Class<? extends Activity> cls = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, main).setup().get();
        // Runs posted work before printing, so text set after onCreate shows.
        ShadowLooper.idleMainLooper();
        System.out.println("first screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "");
        // The splash opens the main screen after its delay: let that time pass, then start what it asked for.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Nothing started within those 2 s, so only the first screen is printed.
        if (next == null) return;
        Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        ShadowLooper.idleMainLooper();
        System.out.println("next screen: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "");
    }

    /**
     * Prints visible views depth first, indenting two spaces per level and quoting TextView text.
     * A hidden view skips its whole subtree.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
