package com.syrenor.spn.tab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import browser.privatebrowser.webbrowser.videodownloader.R;
import com.syrenor.spn.MainActivity;
import com.tx.webkit.*;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PageDialogsJobTest {
    static final String URL = "https://example.com/form";
    MainActivity activity;
    CustomWebView page;

    @Before
    public void openPage() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabController.INSTANCE.loadUrl(URL, true);
        idle();
        page = ((WebNode) TabController.INSTANCE.getCurrentTab(false).getCurNode()).getWebView();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    WebChromeClient chrome() {
        return (WebChromeClient) page.getWebChromeClient();
    }

    WebViewClient client() {
        return (WebViewClient) shadowOf(page).getWebViewClient();
    }

    static Dialog clickDialog(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        return dialog;
    }

    @Test
    public void jsAlertPromptConfirmAnswerThePageAndDontShowAgainStopsTheNext() {
        boolean[] answered = new boolean[2];
        String[] typed = new String[1];
        assertTrue(chrome().onJsAlert(page, URL, "Hello", new JsResult(null) {
            @Override public void confirm() { answered[0] = true; }
        }));
        idle();
        assertEquals("Hello", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.js_message)).getText().toString());
        clickDialog(R.id.custom_dialog_btn_confirm);
        assertTrue(answered[0]);

        chrome().onJsPrompt(page, URL, "Name?", "", new JsPromptResult(null) {
            @Override public void confirm(String value) { typed[0] = value; }
        });
        idle();
        Dialog prompt = ShadowDialog.getLatestDialog();
        ((EditText) prompt.findViewById(R.id.js_prompt_value)).setText("Ann");
        ((CheckBox) prompt.findViewById(R.id.js_suppress_repeat_tips_check)).setChecked(true);
        clickDialog(R.id.custom_dialog_btn_confirm);
        assertEquals("Ann", typed[0]);

        chrome().onJsConfirm(page, URL, "Sure?", new JsResult(null) {
            @Override public void cancel() { answered[1] = true; }
        });
        idle();
        assertTrue(answered[1]);
        assertSame(prompt, ShadowDialog.getLatestDialog());
    }

    @Test
    public void httpAuthAsksForALoginAndHandsItOn() {
        String[] login = new String[2];
        client().onReceivedHttpAuthRequest(page, new HttpAuthHandler(null) {
            @Override public void proceed(String user, String password) { login[0] = user; login[1] = password; }
        }, "example.com", "Members");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.username_edit)).setText("ann");
        ((EditText) dialog.findViewById(R.id.password_edit)).setText("secret");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertArrayEquals(new String[]{"ann", "secret"}, login);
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
        Dialog dialog = clickDialog(R.id.custom_dialog_btn_confirm);
        assertEquals(activity.getString(R.string.ssl_untrusted), ((TextView) dialog.findViewById(R.id.custom_header_title)).getText().toString());
        assertEquals(1, proceeded[0]);
        client().onReceivedSslError(page, handler, new SslError(SslError.SSL_UNTRUSTED, cert, URL));
        assertEquals(2, proceeded[0]);
    }

    @Test
    public void geolocationRequestIsForwardedWithTheAnswer() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        Object[] answer = new Object[1];
        chrome().onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) -> answer[0] = origin + allow + retain);
        clickDialog(R.id.custom_dialog_btn_confirm);
        assertEquals("https://example.comtruetrue", answer[0]);
    }

    @Test
    public void fileInputOpensTheChooserAndTheChosenFileGoesBack() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Uri[][] chosen = new Uri[1][];
        assertTrue(chrome().onShowFileChooser(page, value -> chosen[0] = value, (WebChromeClient.FileChooserParams) null));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = Uri.parse("content://files/photo.jpg");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        idle();
        assertArrayEquals(new Uri[]{file}, chosen[0]);
    }
}
