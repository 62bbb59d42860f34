package com.download.ytb.my;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.download.ytb.apiserver.ApiServer;
import com.download.ytb.start.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void checkAsksTheServerAndOffersANewerVersionOnly() throws Exception {
        ApiServer.start();
        ApiServer.putRelease("1.0", new byte[]{1}, 0, 1);
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView button = activity.findViewById(R.id.upload_btn);
        TextView desc = activity.findViewById(R.id.upload_desc);

        assertEquals("You have the latest version", check(button, desc));
        assertEquals("Check for updates", button.getText().toString());

        ApiServer.putRelease("2.0", new byte[]{2}, 0, 1);
        assertEquals("A new version is available", check(button, desc));
        assertEquals("Update", button.getText().toString());
    }

    private static String check(TextView button, TextView desc) throws InterruptedException {
        button.performClick();
        for (int i = 0; i < 100 && "Checking…".contentEquals(button.getText()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return desc.getText().toString();
    }
}
