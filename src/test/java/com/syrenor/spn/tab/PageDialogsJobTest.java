package com.syrenor.spn.tab;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.http.SslError;
import android.widget.*;

import browser.privatebrowser.webbrowser.videodownloader.R;
import com.tx.webkit.*;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PageDialogsJobTest extends PageJobBase {

    @Test
    public void jsAlertPromptAndConfirmAnswerThePageAndDontShowAgainStopsTheNext() {
        String[] answers = new String[3];
        chrome().onJsAlert(page, URL, "Hello", new JsResult(null) {
            @Override public void confirm() { answers[0] = "ok"; }
        });
        idle();
        assertEquals("Hello", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.js_message)).getText().toString());
        clickInDialog(R.id.custom_dialog_btn_confirm);
        chrome().onJsPrompt(page, URL, "Name?", "", new JsPromptResult(null) {
            @Override public void confirm(String value) { answers[1] = value; }
        });
        idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.js_prompt_value)).setText("Ann");
        ((CheckBox) prompt.findViewById(R.id.js_suppress_repeat_tips_check)).setChecked(true);
        clickInDialog(R.id.custom_dialog_btn_confirm);
        chrome().onJsConfirm(page, URL, "Sure?", new JsResult(null) {
            @Override public void cancel() { answers[2] = "no"; }
        });
        idle();
        assertArrayEquals(new String[]{"ok", "Ann", "no"}, answers);
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void httpAuthAsksForALogin() {
        String[] login = new String[1];
        client().onReceivedHttpAuthRequest(page, new HttpAuthHandler(null) {
            @Override public void proceed(String user, String password) { login[0] = user + ":" + password; }
        }, "example.com", "Members");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.username_edit)).setText("ann");
        ((EditText) dialog.findViewById(R.id.password_edit)).setText("pw");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("ann:pw", login[0]);
    }

    @Test
    public void sslErrorAsksToGoOnAndTheAcceptedCertificateGoesOnAfter() throws Exception {
        X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(Base64.getDecoder().decode(
                "MIIBbzCCARWgAwIBAgIUFr3B4upRhJsqYXy/sYQbX2qzX04wCgYIKoZIzj0EAwIwDDEKMAgGA1UEAwwBYTAgFw0yNjEyMTMwNjQyMzBaGA8yMTI2MTExOTA2NDIzMFowDDEKMAgGA1UEAwwBYTBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABFhOGN5Rw9PDwrx0AM2jHLW2ajJ+EYiFFd5Dw1kc9ql9u6ohovt2lxgNpTM7SavWyo5SI00DIaRQ/3IeOR2i1MKjUzBRMB0GA1UdDgQWBBReAPPFCXGHcM8r4c7Nx0k26ncCPjAfBgNVHSMEGDAWgBReAPPFCXGHcM8r4c7Nx0k26ncCPjAPBgNVHRMBAf8EBTADAQH/MAoGCCqGSM49BAMCA0gAMEUCIQCt5ZMwqD77rD1/6Yi7VA09XtyoClD3g6q6US7gnakUUwIganvVcFEOCB4h8x1N56eKDgeHt4sfobjCpVeckHTK4mc=")));
        int[] proceeded = new int[1];
        SslErrorHandler handler = new SslErrorHandler(null) {
            @Override public void proceed() { proceeded[0]++; }
        };
        client().onReceivedSslError(page, handler, new SslError(SslError.SSL_UNTRUSTED, cert, URL));
        Dialog dialog = clickInDialog(R.id.custom_dialog_btn_confirm);
        assertEquals(activity.getString(R.string.ssl_untrusted), ((TextView) dialog.findViewById(R.id.custom_header_title)).getText().toString());
        client().onReceivedSslError(page, handler, new SslError(SslError.SSL_UNTRUSTED, cert, URL));
        assertEquals(2, proceeded[0]);
    }
}
