/*
 * Stand-in for the native strongSwan charon daemon (libandroidbridge: the JNI functions behind
 * CharonVpnServiceProxy.initializeCharon, initiate and deinitializeCharon), which cannot be loaded
 * here. It reads the settings the proxy writes, checks them and whether the server answers on its
 * port over UDP, and reports the result through the proxy's callbacks as the daemon does. It sets
 * up no IKE security association and no tunnel device.
 */
package co.mellevel.lib.strongswan;

import java.io.FileWriter;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

class CharonDaemon extends CharonVpnServiceProxy {
    private static final int STATE_CHILD_SA_UP = 1;
    private static final int STATE_AUTH_ERROR = 3;
    private static final int STATE_LOOKUP_ERROR = 5;
    private static final int STATE_UNREACHABLE_ERROR = 6;
    private static final int STATE_GENERIC_ERROR = 8;
    private static final int PROBE_TIMEOUT_MS = 3000;

    private String mLogFile;

    CharonDaemon(ACVpnService service) {
        super(service);
    }

    @Override
    public boolean initializeCharon(BuilderAdapter builder, String logfile, int loglevel, String files_dir) {
        mLogFile = logfile;
        try {
            new FileWriter(logfile, false).close();
        } catch (IOException e) {
            // logged to nowhere then
        }
        log("initialized, data in " + files_dir);
        // This always returns true; the native call returns false when charon cannot start.
        return true;
    }

    @Override
    public void initiate(String conn) {
        Map<String, String> settings = parse(conn);
        String server = settings.get("connection.server");
        log("initiate " + settings.get("connection.type") + " to " + server);
        if (!"ikev2-eap".equals(settings.get("connection.type"))) {
            updateStatus(STATE_GENERIC_ERROR);
            return;
        }
        InetAddress address;
        try {
            address = InetAddress.getByName(server);
        } catch (UnknownHostException e) {
            updateStatus(STATE_LOOKUP_ERROR);
            return;
        }
        if (isEmpty(settings.get("connection.username")) || isEmpty(settings.get("connection.password"))) {
            updateStatus(STATE_AUTH_ERROR);
            return;
        }
        String port = settings.get("connection.port");
        if (!answers(address, port == null ? 500 : Integer.parseInt(port))) {
            updateStatus(STATE_UNREACHABLE_ERROR);
            return;
        }
        // Any reply datagram counts as up here; the daemon reports CHILD_SA_UP only once IKE and
        // EAP succeed and the child SA is installed.
        log("connected");
        updateStatus(STATE_CHILD_SA_UP);
    }

    @Override
    public void deinitializeCharon() {
        log("deinitialized");
    }

    /**
     * Sends one datagram and waits a bounded time for any answer.
     */
    private boolean answers(InetAddress address, int port) {
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(PROBE_TIMEOUT_MS);
            socket.connect(address, port);
            byte[] probe = "IKE_SA_INIT".getBytes("US-ASCII");
            socket.send(new DatagramPacket(probe, probe.length));
            socket.receive(new DatagramPacket(new byte[1500], 1500));
            return true;
        } catch (IOException e) {
            log("no answer from " + address.getHostAddress() + ":" + port + ": " + e);
            return false;
        }
    }

    /**
     * Reads the key="value" lines of SettingsWriter.serialize.
     */
    private static Map<String, String> parse(String conn) {
        Map<String, String> settings = new HashMap<>();
        for (String line : conn.split("\n")) {
            int eq = line.indexOf("=\"");
            if (eq <= 0 || !line.endsWith("\"")) {
                continue;
            }
            StringBuilder value = new StringBuilder();
            for (int i = eq + 2; i < line.length() - 1; i++) {
                char c = line.charAt(i);
                if (c == '\\' && i + 1 < line.length() - 1) {
                    c = line.charAt(++i);
                    c = c == 'n' ? '\n' : c == 'r' ? '\r' : c;
                }
                value.append(c);
            }
            settings.put(line.substring(0, eq), value.toString());
        }
        return settings;
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    private void log(String message) {
        if (mLogFile == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(mLogFile, true)) {
            writer.write(System.currentTimeMillis() + " " + message + "\n");
        } catch (IOException e) {
            // the log is best effort, as the daemon's is
        }
    }
}
