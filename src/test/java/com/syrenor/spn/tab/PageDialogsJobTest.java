/*
 * Feeds the page's own chrome and view clients the callbacks a web page would raise, then answers
 * the dialogs the app shows in reply. Each result or handler is an anonymous subclass that records
 * what the app chose, so the asserts read that choice directly. The cases are JS alert, prompt and
 * confirm, HTTP auth, SSL errors, and saved logins, which are then cleared through the settings'
 * clear-trace screen.
 */
package com.syrenor.spn.tab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.http.SslError;
import android.os.Looper;
import android.widget.*;

import browser.privatebrowser.webbrowser.videodownloader.R;
import com.syrenor.spn.activity.SpnClearTraceActivity;
import com.syrenor.spn.activity.SpnSettingActivity;
import com.tx.webkit.*;
import com.tx.webkit.extension.WebViewExtensionClient.PasswordFormHandler;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PageDialogsJobTest extends PageJobBase {

    @Test
    public void jsAlertPromptAndConfirmAnswerThePageAndDontShowAgainStopsTheNext() {
        // One slot per dialog, in order alert, prompt, confirm; each is filled only by its
        // overridden callback.
        String[] answers = new String[3];
        chrome().onJsAlert(page, URL, "Hello", new JsResult(null) {
            @Override public void confirm() { answers[0] = "ok"; }
        });
        idle();
        assertEquals("Hello", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.js_message)).getText().toString());
        // Confirming the alert calls confirm, which stores ok.
        clickInDialog(R.id.custom_dialog_btn_confirm);
        chrome().onJsPrompt(page, URL, "Name?", "", new JsPromptResult(null) {
            @Override public void confirm(String value) { answers[1] = value; }
        });
        idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.js_prompt_value)).setText("Ann");
        ((CheckBox) prompt.findViewById(R.id.js_suppress_repeat_tips_check)).setChecked(true);
        // With the suppress box ticked, confirming the prompt passes the typed Ann and asks the
        // app to skip later page dialogs.
        clickInDialog(R.id.custom_dialog_btn_confirm);
        // No click follows: the confirm gets cancel straight away because of the suppress box
        // ticked above.
        chrome().onJsConfirm(page, URL, "Sure?", new JsResult(null) {
            @Override public void cancel() { answers[2] = "no"; }
        });
        idle();
        assertArrayEquals(new String[]{"ok", "Ann", "no"}, answers);
        // No new dialog was shown for the confirm; the latest dialog is still the prompt.
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void httpAuthAsksForALogin() {
        String[] login = new String[1];
        // proceed joins user and password with a colon, so the login ann with pw reads as ann:pw.
        client().onReceivedHttpAuthRequest(page, new HttpAuthHandler(null) {
            @Override public void proceed(String user, String password) { login[0] = user + ":" + password; }
        }, "example.com", "Members");
        // The auth dialog is a platform AlertDialog, read through its own shadow rather than the
        // custom dialog helper.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.username_edit)).setText("ann");
        ((EditText) dialog.findViewById(R.id.password_edit)).setText("pw");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("ann:pw", login[0]);
    }

    @Test
    public void sslErrorAsksToGoOnAndTheAcceptedCertificateGoesOnAfter() throws Exception {
        // What the certificate holds does not matter here; the same object goes into both errors.
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(
                "MIIBbzCCARWgAwIBAgIUFr3B4upRhJsqYXy/sYQbX2qzX04wCgYIKoZIzj0EAwIwDDEKMAgGA1UEAwwBYTAgFw0yNjEyMTMwNjQyMzBaGA8yMTI2MTExOTA2NDIzMFowDDEKMAgGA1UEAwwBYTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABFhOGN5Rw9PDwrx0AM2jHLW2ajJ+EYiFFd5Dw1kc9ql9u6ohovt2lxgNpTM7SavWyo5SI00DIaRQ/3IeOR2i1MKjUzBRMB0GA1UdDgQWBBReAPPFCXGHcM8r4c7Nx0k26ncCPjAfBgNVHSMEGDAWgBReAPPFCXGHcM8r4c7Nx0k26ncCPjAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIQCt5ZMwqD77rD1/6Yi7VA09XtyoClD3g6q6US7gnakUUwIganvVcFEOCB4h8x1N56eKDgeHt4sfobjCpVeckHTK4mc=")));
        int[] proceeded = new int[1];
        SslErrorHandler handler = new SslErrorHandler(null) {
            @Override public void proceed() { proceeded[0]++; }
        };
        client().onReceivedSslError(page, handler, new SslError(SslError.SSL_UNTRUSTED, cert, URL));
        // The first error shows the warning, and confirming it proceeds once.
        Dialog dialog = clickInDialog(R.id.custom_dialog_btn_confirm);
        assertEquals(activity.getString(R.string.ssl_untrusted), ((TextView) dialog.findViewById(R.id.custom_header_title)).getText().toString());
        // A second error for the same certificate and URL proceeds without any click, bringing the
        // count to 2.
        client().onReceivedSslError(page, handler, new SslError(SslError.SSL_UNTRUSTED, cert, URL));
        assertEquals(2, proceeded[0]);
    }

    /** Visits the page again in a new tab; its login form asks the app for a stored login. */
    String loginFilledOnNextVisit() {
        // Opens the same URL in a new tab, so the lookup starts from a fresh page.
        TabController.INSTANCE.loadUrl(URL, true);
        idle();
        page = ((WebNode) TabController.INSTANCE.getCurrentTab(false).getCurNode()).getWebView();
        String[] filled = new String[1];
        // Raises the rendered-form callback for the user and pass fields; the app answers through
        // the handler.
        page.getWebViewExtension().getWebViewClient().onPasswordFormRendered(page, "https://example.com/", "user", "pass",
                new PasswordFormHandler() {
                    @Override public void proceed(String user, String password, String action) { filled[0] = user + ":" + password; }
                    @Override public void cancel() { filled[0] = "none"; }
                });
        // Stays null if the handler was not answered during the call.
        return filled[0];
    }

    @Test
    public void savedLoginFillsTheNextVisitUntilPasswordsAreCleared() throws Exception {
        // Submits user ann with password pw for the page's origin.
        page.getWebViewExtension().getWebViewClient().onPasswordFormSubmitted(page, "https://example.com/", "user", "ann", "pass", "pw");
        // The offer comes half a second after the submit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // Waits until any dialog has been shown, polling the looper for up to 5 s.
        await(() -> ShadowDialog.getLatestDialog() == null ? 0L : 1L, 1);
        Dialog offer = clickInDialog(R.id.custom_dialog_btn_confirm);
        assertEquals(activity.getString(R.string.save_account_info), ((TextView) offer.findViewById(R.id.custom_header_title)).getText().toString());
        // Once saved, the stored login fills the next visit.
        assertEquals("ann:pw", loginFilledOnNextVisit());

        SpnSettingActivity settings = Robolectric.buildActivity(SpnSettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_clear_trace_view).performClick();
        // The clear-trace screen is built from the intent that settings started, and it is
        // confirmed with its default ticks.
        Robolectric.buildActivity(SpnClearTraceActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get()
                .findViewById(R.id.clear_trace_confirm).performClick();
        idle();
        // After the clear, the form handler is cancelled instead, so none comes back.
        assertEquals("none", loginFilledOnNextVisit());
    }
}
