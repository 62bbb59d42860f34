/*
 * Robolectric tests of the page's WebChromeClient: a geolocation prompt answered through an in-app
 * dialog, and file inputs that launch a chooser and deliver the picked file to the page's
 * callback. Tests grant permissions or install a package through Robolectric shadows and then call
 * the client method. The file tests read the started intent, feed a result back with receiveResult
 * and idle so the callback runs.
 */
package com.syrenor.spn.tab;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import browser.privatebrowser.webbrowser.videodownloader.R;
import com.tx.webkit.WebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagePermissionsJobTest extends PageJobBase {

    @Test
    public void geolocationRequestGetsTheUsersAnswer() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        String[] answer = new String[1];
        chrome().onGeolocationPermissionsShowPrompt("https://example.com", (origin, allow, retain) -> answer[0] = origin + allow + retain);
        clickInDialog(R.id.custom_dialog_btn_confirm);
        assertEquals("https://example.comtruetrue", answer[0]);
    }

    @Test
    public void fileInputOpensTheChooserAndGetsTheChosenFile() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Uri[][] chosen = new Uri[1][];
        // Returning true tells the WebView that the client will answer through the callback. Null
        // params are accepted here.
        assertTrue(chrome().onShowFileChooser(page, value -> chosen[0] = value, (WebChromeClient.FileChooserParams) null));
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Uri file = Uri.parse("content://files/photo.jpg");
        // An OK result carrying one data URI must reach the callback as an array holding just that
        // URI.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        idle();
        assertArrayEquals(new Uri[]{file}, chosen[0]);
    }

    @Test
    public void fileInputAcceptingSeveralTypesOffersEachOfThem() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        chrome().onShowFileChooser(page, value -> { }, new WebChromeClient.FileChooserParams(null) {
            @Override
            public String[] getAcceptTypes() {
                return new String[]{"image/*", "video/*"};
            }
        });
        Intent files = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("*/*", files.getType());
        assertArrayEquals(new String[]{"image/*", "video/*"}, files.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
    }

    @Test
    public void legacyFileInputGetsTheChosenFileOnce() {
        PackageInfo recorder = new PackageInfo();
        recorder.packageName = "com.android.soundrecorder"; // the chooser then offers no sound-recorder entry
        shadowOf(activity.getPackageManager()).installPackage(recorder);
        List<Uri> chosen = new ArrayList<>();
        // The legacy callback takes a single Uri. Collecting into a list lets the assert prove it
        // was called exactly once.
        chrome().openFileChooser(chosen::add, "image/*", null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri file = Uri.parse("content://files/photo.jpg");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        idle();
        assertEquals(Collections.singletonList(file), chosen);
    }
}
