/*
 * Drives the private folder's PIN screens under Robolectric against ApiServer, whose passwordOf
 * and mailsSent let the asserts see what the screens sent. The test sets a PIN by entering it
 * twice, registers an e-mail on the screen started for a result, and feeds that result back so the
 * folder opens. It then checks that a new login screen refuses a wrong PIN with a toast and opens
 * on the right one, that the forgotten-PIN screen sends one mail, and that the back arrow closes
 * the e-mail screen. PINs reach the screens through the view's listener, and the server is stopped
 * after the test.
 */
package com.download.ytb.myfile.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.download.ytb.apiserver.ApiServer;
import com.download.ytb.start.R;
import com.download.ytb.utils.PrivacyPassUtils;
import com.download.ytb.view.password.PasswordView;
import com.syrenor.spn.settings.MainPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The private folder's PIN: set twice, e-mail registered, then a wrong PIN is refused and the right one opens the folder. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPinJobTest {

    @After
    public void stop() {
        ApiServer.stop();
    }

    @Test
    public void pinIsSetThenOnlyTheRightOneOpensThePrivateFiles() throws Exception {
        ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        new File(MainPreference.INSTANCE.getDefaultDownloadDir()).mkdirs(); // the public Download folder of a device
        PrivacyPassUtils.savePassword(""); // no PIN yet, as for a new user (an earlier test in this JVM may have set one)
        PrivacyPassActivity set = Robolectric.buildActivity(PrivacyPassActivity.class, PrivacyPassActivity.newIntent(app, false, false)).setup().get();
        pin(set, "1234");
        pin(set, "1234");
        // The second matching PIN starts the e-mail screen for a result; its intent is taken from
        // the shadow and used to build that screen.
        Intent emailIntent = shadowOf(set).getNextStartedActivityForResult().intent;
        PrivacyPassEmailActivity email = Robolectric.buildActivity(PrivacyPassEmailActivity.class, emailIntent).setup().get();
        assertEquals(app.getString(com.syrenor.videoplayer.R.string.privacy_pass_email_title), ((TextView) email.findViewById(R.id.pass_email_title)).getText().toString());
        assertEquals(app.getString(com.syrenor.videoplayer.R.string.privacy_notice_content), ((TextView) email.findViewById(R.id.pass_email_desc)).getText().toString());
        ((EditText) email.findViewById(R.id.pass_email_content)).setText("me@example.com");
        sendEmail(email);
        // The code the e-mail screen set before finishing; the same number is fed back to the PIN
        // screen below.
        assertEquals(10002, shadowOf(email).getResultCode());
        assertEquals("1234", ApiServer.passwordOf("me@example.com"));
        assertFalse(new File(MainPreference.INSTANCE.getDefaultDownloadDir(), "Turbo.log").exists()); // the PIN is kept in the app's own folder
        // Robolectric does not deliver the result by itself, so it is handed to the PIN screen
        // here, which then opens the private files.
        shadowOf(set).receiveResult(emailIntent, 10002, null);
        assertEquals(PrivacyFileActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());

        // Clears what the first screen started, so the null check below sees only what the login
        // screen starts.
        shadowOf(app).clearNextStartedActivities();
        PrivacyPassActivity login = Robolectric.buildActivity(PrivacyPassActivity.class, PrivacyPassActivity.newIntent(app, false, false)).setup().get();
        pin(login, "9999");
        // A wrong PIN starts nothing and shows a toast with exactly this text.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        pin(login, "1234");
        assertEquals(PrivacyFileActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());

        // forgotten PIN: the e-mail goes to the API, which mails the PIN
        Activity forgot = Robolectric.buildActivity(PrivacyPassEmailActivity.class, PrivacyPassEmailActivity.newIntent(app, 10003)).setup().get();
        ((EditText) forgot.findViewById(R.id.pass_email_content)).setText("me@example.com");
        sendEmail(forgot);
        // One mail, to the address typed.
        assertEquals("[me@example.com]", ApiServer.mailsSent().toString());

        // the e-mail screen's back arrow closes it
        Activity closed = Robolectric.buildActivity(PrivacyPassEmailActivity.class, PrivacyPassEmailActivity.newIntent(app, 10002)).setup().get();
        ViewGroup bar = closed.findViewById(R.id.pass_email_close);
        // Every ImageButton child of the bar is clicked, so the check holds wherever the arrow
        // sits in the bar.
        for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) bar.getChildAt(i).performClick();
        assertTrue(closed.isFinishing());
    }

    private static void sendEmail(Activity email) throws InterruptedException {
        email.findViewById(R.id.pass_email_complete).performClick();
        // Waits in real time, up to 50 sleeps of 100 ms (about 5 s), until the screen finishes,
        // idling the main looper after each sleep so work posted to it runs; a screen that never
        // finishes just falls through to the asserts.
        for (int i = 0; i < 50 && !email.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void pin(Activity activity, String digits) {
        PasswordView view = activity.findViewById(R.id.pass_view);
        ((PasswordView.OnPassClickListener) ReflectionHelpers.getField(view, "mPassClickListener")).onPasswordFinish(digits);
        // 1.5 s of looper time lets steps the screen delays after a PIN run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1500));
    }
}
