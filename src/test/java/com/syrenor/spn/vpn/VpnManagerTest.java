/*
 * Drives the VPN dialogs end to end against ApiServer, a local server that the tests start and
 * stop. Each test begins with fresh VpnAgent and VpnManager singletons and with an activity whose
 * VPN permission is already granted. It clicks a dialog's connect button and then waits on a
 * background result. That result is either the service start that carries the chosen server, or
 * the toast shown when the request fails. ApiServer.stop runs after every test, even after a test
 * that has already stopped it.
 */
package com.syrenor.spn.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.download.ytb.apiserver.ApiServer;
import com.syrenor.videoplayer.R;
import com.syrenor.spn.ui.DialogUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;

import co.mellevel.lib.strongswan.VpnAgent;
import co.mellevel.lib.strongswan.VpnServer;

@RunWith(RobolectricTestRunner.class)
public class VpnManagerTest {
    private Activity activity;

    /**
     * Clears the static sInstance field of both singletons by reflection, so getInstance builds a
     * new one in each test. Without this, a VpnInfo left by an earlier test could still be there
     * when the assertNull below runs.
     */
    @Before
    public void freshSingletons() throws Exception {
        for (Class<?> c : new Class<?>[]{VpnAgent.class, VpnManager.class}) {
            Field field = c.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // A null prepare result makes VpnService.prepare report that permission is already
        // granted, so connecting goes ahead without the system consent screen.
        ShadowVpnService.setPrepareResult(null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        ApiServer.stop();
    }

    @Test
    public void guideDialogConnectsToAServerOfTheListTheApiGives() throws Exception {
        ApiServer.start();
        ApiServer.putVpnAccount("acc", "secret", "user", "pw");
        ApiServer.addVpnServer("Paris", "127.0.0.1", "10", "4500", "FR", "1", "");
        AlertDialog dialog = DialogUtil.INSTANCE.createVpnGuideDialog(activity);
        dialog.show();
        dialog.findViewById(R.id.tv_connect).performClick();

        Intent start = null;
        // The connect click starts the service from a background thread. This loop polls for that
        // service intent every 50 ms, for at most 100 tries (5 s).
        for (int i = 0; i < 100 && (start = shadowOf(activity.getApplication()).getNextStartedService()) == null; i++) {
            Thread.sleep(50);
        }
        // The intent carries the server that ApiServer listed: its host, the port "4500" parsed to
        // the int 4500, and the account's user name.
        VpnServer server = (VpnServer) start.getSerializableExtra("EXTRA_KEY_SERVER_ADDRESS");
        assertEquals("127.0.0.1", server.host);
        assertEquals(4500, server.port);
        assertEquals("user", server.eapUser);
        assertEquals("FR", VpnManager.getInstance().getVpnInfo().country);
    }

    @Test
    public void aFailedRequestFromTheErrorDialogShowsTheNetworkToast() throws Exception {
        ApiServer.start();
        // Starting the server and stopping it at once leaves nothing answering, so the dialog's
        // request fails.
        ApiServer.stop();
        AlertDialog dialog = DialogUtil.INSTANCE.createVpnErrorDialog(activity);
        dialog.show();
        assertEquals(activity.getString(R.string.vpn_guide), ((TextView) dialog.findViewById(R.id.text)).getText().toString());
        dialog.findViewById(R.id.tv_connect).performClick();

        // The failure toast is posted to the main looper, which Robolectric runs only when idled,
        // so each wait also idles it.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(ShadowToast.getLatestToast() != null);
        assertEquals("Network failed, please try again", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.txt_toast)).getText().toString());
        // A failed request leaves no server info stored in the manager.
        assertNull(VpnManager.getInstance().getVpnInfo());

        // Cancel on the connection-failed dialog dismisses it.
        AlertDialog failed = DialogUtil.INSTANCE.starVpnErrorDialog(activity, "127.0.0.1");
        failed.show();
        failed.findViewById(R.id.cancel_tv).performClick();
        assertFalse(failed.isShowing());
    }
}
