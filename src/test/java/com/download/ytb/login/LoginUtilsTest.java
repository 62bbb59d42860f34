/*
 * Runs login and privacy-PIN flows against ApiServer, a local API server started by each test and
 * stopped in @After. The first test sends an email through PrivacyPassEmailActivity in mode 10002,
 * so the server records it with the saved PIN 1234. Mode 10003 then makes the server log a mail to
 * that address. The second test seeds a stored user through SPUtil and waits for a token. It then
 * advances the clock hour by hour until a refresh replaces the token. Opening ReCaptchaActivity
 * must then log the user out.
 */
package com.download.ytb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.download.ytb.ReCaptchaActivity;
import com.download.ytb.apiserver.ApiServer;
import com.download.ytb.myfile.privacy.PrivacyPassEmailActivity;
import com.download.ytb.start.R;
import com.download.ytb.utils.PrivacyPassUtils;
import com.syrenor.spn.settings.MainPreference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import us.zaltemex.common.utils.SPUtil;

@RunWith(RobolectricTestRunner.class)
public class LoginUtilsTest {

    @After
    public void stopServer() {
        // Runs after every test, including failed ones, so no server is left running.
        ApiServer.stop();
    }

    @Test
    public void emailIsRegisteredAndAForgottenPinIsMailed() throws Exception {
        ApiServer.start();
        new File(MainPreference.INSTANCE.getDefaultDownloadDir()).mkdirs();
        PrivacyPassUtils.savePassword("1234");
        Activity register = send(10002, "me@mail.example");
        // The email screen finishing is the sign that registration completed.
        waitFor(register::isFinishing);
        assertEquals("1234", ApiServer.passwordOf("me@mail.example"));
        assertEquals("me@mail.example", PrivacyPassUtils.getEmail());

        send(10003, "me@mail.example");
        // The dialog shown after the forgot-PIN request is the signal that the request finished.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("[me@mail.example]", ApiServer.mailsSent().toString());
    }

    @Test
    public void storedUserIsLoggedInGetsItsTokenAndReCaptchaLogsOut() throws Exception {
        ApiServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // Stored user data holding an email is enough for isLogin, as the next assert expects,
        // before any token exists.
        SPUtil.put(context, "USER_DATA", "{\"email\":\"me@mail.example\",\"youtubeUserToken\":\"yt\"}");

        assertTrue(LoginUtils.getInstance().isLogin());
        // The token arrives asynchronously, so it is awaited rather than read at once.
        waitFor(() -> LoginUtils.getInstance().getUserTokenBean() != null);
        String token = LoginUtils.getInstance().getUserTokenBean().getAccess_token();
        assertEquals("me@mail.example", ApiServer.userOfAccessToken(token));
        // Each round moves the main looper clock on by one hour to fire delayed refresh work. The
        // loop ends once the access token differs, or after 100 rounds.
        for (int i = 0; i < 100 && token.equals(LoginUtils.getInstance().getUserTokenBean().getAccess_token()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
            Thread.sleep(50);
        }
        // The last form posted to the token path carrying grant_type refresh_token shows that the
        // new token came from a refresh, not a fresh login.
        assertEquals("refresh_token", ApiServer.lastForm("user/user/token").get("grant_type"));
        assertEquals("me@mail.example", ApiServer.userOfAccessToken(LoginUtils.getInstance().getUserTokenBean().getAccess_token()));

        // The page is pointed at the server's base URL, so nothing outside the test host is
        // loaded.
        Intent page = new Intent(context, ReCaptchaActivity.class).putExtra("recaptcha_url_extra", ApiServer.baseUrl());
        Robolectric.buildActivity(ReCaptchaActivity.class, page).setup();
        assertFalse(LoginUtils.getInstance().isLogin());
        assertEquals(null, LoginUtils.getInstance().getUserTokenBean());
    }

    /**
     * Builds the email screen in the given mode, types the address and taps complete. The activity
     * is returned so the caller can wait on it.
     */
    private static Activity send(int mode, String email) {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = Robolectric.buildActivity(PrivacyPassEmailActivity.class,
                PrivacyPassEmailActivity.newIntent(context, mode)).setup().get();
        ((EditText) activity.findViewById(R.id.pass_email_content)).setText(email);
        activity.findViewById(R.id.pass_email_complete).performClick();
        return activity;
    }

    /**
     * Polls up to 100 times 50 ms, idling the main looper each round, and then asserts the
     * condition.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
