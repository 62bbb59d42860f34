/*
 * Robolectric tests that run a whole connect through VpnManager. Each test sets a server-list
 * JSON, starts the VPN, and builds ACVpnService from the Intent the manager started. It then lets
 * the work queued on CharonControlExecutor finish and checks the listener calls collected by a
 * Recorder. The servers are loopback UDP ports: one answers a single probe and so connects, and
 * ports with no open socket fail. Both singletons are cleared before each test.
 */
package co.mellevel.lib.strongswan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.syrenor.spn.vpn.VpnConnectListener;
import com.syrenor.spn.vpn.VpnManager;

import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowVpnService;

/**
 * VpnManager → VpnAgent → ACVpnService → the stand-in daemon, and the status broadcasts back.
 */
@RunWith(RobolectricTestRunner.class)
public class VpnConnectTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new test instance for each test, so calls starts empty every time.
     */
    private final Recorder recorder = new Recorder();
    private VpnManager manager;

    @Before
    public void freshSingletons() throws Exception {
        // both hold the Application of the test that made them
        for (Class<?> c : new Class<?>[]{VpnAgent.class, VpnManager.class}) {
            // The field is not public, hence setAccessible; it is static, so the receiver passed
            // to set is null.
            Field field = c.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // the user has allowed this app's VPN
        ShadowVpnService.setPrepareResult(null);
        manager = VpnManager.getInstance();
        // Registered before any start, so the very first callbacks are recorded.
        manager.addVpnConnectMonitorListener(recorder, "test");
    }

    private static String serverList(int... ports) {
        StringBuilder list = new StringBuilder();
        for (int port : ports) {
            list.append(list.length() == 0 ? "" : ",")
                    .append("{\"host_ip\":\"127.0.0.1\",\"sort\":\"").append(port).append("\",\"country\":\"US\"}");
        }
        return "{\"map\":{\"account\":\"acc\",\"eapuser\":\"user\",\"eappasswd\":\"secret\",\"passwd\":\"pw\"},"
                + "\"serlist\":[" + list + "]}";
    }

    /** Waits until the daemon's work (each run may queue one more) is done, then delivers the broadcasts. */
    private static void drain() throws Exception {
        // Each round queues a countdown behind the work already pending, so a countdown that has
        // run proves that work is done; four rounds allow for follow-up work. A round that waits
        // more than 10 s fails the assert.
        for (int i = 0; i < 4; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            CharonControlExecutor.getInstance().submit(latch::countDown);
            assertTrue(latch.await(10, TimeUnit.SECONDS));
        }
        // Robolectric's paused main looper holds posted work until idle runs it, so the listener
        // sees nothing before this call.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Binds an ephemeral loopback UDP port and closes it at once, leaving a port number with no
     * listener, so probes to it get no reply.
     */
    private static int closedPort() throws Exception {
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            return socket.getLocalPort();
        }
    }

    @Test
    public void connectsToAServerOfTheListAndDisconnects() throws Exception {
        try (DatagramSocket server = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            // The 10 s receive timeout lets the answer thread end if no probe ever arrives.
            server.setSoTimeout(10000);
            // Answers exactly one probe, with a one-byte reply sent back to the probe's own
            // address.
            Thread answer = new Thread(() -> {
                try {
                    DatagramPacket probe = new DatagramPacket(new byte[1500], 1500);
                    server.receive(probe);
                    server.send(new DatagramPacket(new byte[]{1}, 1, probe.getSocketAddress()));
                } catch (Exception e) {
                    // the test fails on the missing connect
                }
            });
            answer.start();
            manager.setInfo(serverList(server.getLocalPort()));

            manager.startVpn(app, Activity.class, true);
            // Robolectric does not run started services by itself, so the Intent is taken from the
            // shadow Application and the service is created and started from it here.
            Intent start = shadowOf(app).getNextStartedService();
            ServiceController<ACVpnService> service =
                    Robolectric.buildService(ACVpnService.class, start).create().startCommand(0, 1);
            drain();
            // Returns after at most 10 s, even if the thread is still waiting for a probe.
            answer.join(10000);

            assertTrue(ACVpnService.isConnected());
            assertEquals(Arrays.asList("onConnecting 127.0.0.1", "onConnected 127.0.0.1"), recorder.calls);
            Notification notification = shadowOf(service.get()).getLastForegroundNotification();
            // Reads the text of the service's last foreground notification through the shadows.
            assertEquals("VPN connected", shadowOf(notification).getContentText().toString());

            manager.disconnect(app);
            drain();
            assertFalse(ACVpnService.isConnected());
            assertEquals("onDisconnected 127.0.0.1", recorder.calls.get(recorder.calls.size() - 1));
            // Shows that disconnecting also took the service out of the foreground.
            assertTrue(shadowOf(service.get()).isForegroundStopped());
            service.destroy();
        }
    }

    @Test
    public void aFailingServerMovesToTheNextAndTheLastFailureIsReported() throws Exception {
        // Both ports have no socket behind them, so every attempt fails.
        int first = closedPort();
        int second = closedPort();
        manager.setInfo(serverList(first, second));

        manager.startVpn(app, Activity.class, true);
        ServiceController<ACVpnService> service = Robolectric
                .buildService(ACVpnService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        drain();
        // The first failure leads to another started-service Intent, whose serialized VpnServer
        // carries the second port.
        Intent retry = shadowOf(app).getNextStartedService();
        assertEquals(second, ((VpnServer) retry.getSerializableExtra("EXTRA_KEY_SERVER_ADDRESS")).port);
        // No error is reported while a server is still left to try.
        assertFalse(recorder.calls.contains("onError 11"));

        // The retry Intent goes to the same service instance, with start id 2.
        service.withIntent(retry).startCommand(0, 2);
        drain();
        // tryNextPort is called once for each failed server, and the Recorder returns false each
        // time. Error 11 is reported once, only after the last server fails.
        assertEquals(2, recorder.calls.stream().filter("tryNextPort 127.0.0.1"::equals).count());
        assertEquals(1, recorder.calls.stream().filter("onError 11"::equals).count());
        // No third start follows, because the list is used up.
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(ACVpnService.isConnected());
        service.destroy();
    }

    /**
     * Records callbacks as strings so they can be compared as lists. onPreConnected and
     * tryNextServer record nothing, so they never appear in calls.
     */
    private static class Recorder implements VpnConnectListener {
        final List<String> calls = new ArrayList<>();

        @Override
        public void onAuth(Intent intent) {
            calls.add("onAuth");
        }

        @Override
        public void onPrepared() {
            calls.add("onPrepared");
        }

        @Override
        public long onPreConnected(VpnServer server) {
            return 0;
        }

        @Override
        public void onConnecting(VpnServer server) {
            calls.add("onConnecting " + server.host);
        }

        @Override
        public void onConnected(VpnServer server) {
            calls.add("onConnected " + server.host);
        }

        @Override
        public void onReconnect() {
            calls.add("onReconnect");
        }

        @Override
        public void onDisconnected(VpnServer server) {
            calls.add("onDisconnected " + server.host);
        }

        @Override
        public void onError(int code, String msg, VpnServer server) {
            calls.add("onError " + code);
        }

        @Override
        public boolean tryNextPort(int status, String reason) {
            calls.add("tryNextPort " + reason);
            // Returning false declines a further port on the same server.
            return false;
        }

        @Override
        public boolean tryNextServer(VpnServer server) {
            return false;
        }
    }
}
