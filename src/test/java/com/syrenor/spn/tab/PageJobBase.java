/*
 * Every page test starts here. Before each test a main activity is built, the fixed URL is loaded
 * in a new tab, and page holds that tab's web view. The helpers read the page's clients, the
 * latest popup and dialog, and the clipboard from that state. TabController is one shared
 * instance, so each test's new tab is added to whatever tabs the process already holds.
 */
package com.syrenor.spn.tab;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.syrenor.spn.MainActivity;
import com.tx.webkit.WebChromeClient;
import com.tx.webkit.WebViewClient;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** A web page opened in a tab of the browser's main screen; the page jobs go through its own clients. */
public abstract class PageJobBase {
    static final String URL = "https://example.com/page";
    MainActivity activity;
    CustomWebView page;

    @Before
    public void openPage() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // true opens the URL in a new tab, so the current tab read below is the one just opened.
        TabController.INSTANCE.loadUrl(URL, true);
        idle();
        page = ((WebNode) TabController.INSTANCE.getCurrentTab(false).getCurNode()).getWebView();
    }

    static void idle() {
        // Runs the tasks now due on the main looper; unlike the home tests' idle, it neither
        // advances the clock nor waits for other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    WebChromeClient chrome() {
        return (WebChromeClient) page.getWebChromeClient();
    }

    WebViewClient client() {
        // The view client is read from the shadow, which records the client the app set on the
        // view.
        return (WebViewClient) shadowOf(page).getWebViewClient();
    }

    View inPopup(int id) {
        return shadowOf(activity.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    static Dialog clickInDialog(int id) {
        // Acts on the most recent dialog, so call it only after the dialog to answer has been
        // shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
        idle();
        return dialog;
    }

    String clipboard() {
        ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        return clip.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Polls count (work done off the main thread) until it gives until, or 5 s pass. */
    static long await(Callable<Long> count, long until) throws Exception {
        long n = count.call();
        // Up to 100 rounds of 50 ms, about 5 s in all; each round idles the main looper before
        // reading the count again.
        for (int i = 0; i < 100 && n != until; i++, Thread.sleep(50)) {
            idle();
            n = count.call();
        }
        // Returns the last count, not whether it reached until, so callers compare it with
        // assertEquals.
        return n;
    }
}
