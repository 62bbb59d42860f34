/*
 * Process-wide singleton that starts and stops ACVpnService and turns the service's status
 * broadcasts into VpnListener callbacks. connect registers a status receiver once, asks the
 * platform whether VPN consent is needed, then starts the service with the selected server as an
 * extra. The receiver maps integer status codes to connecting, connected, disconnected, error and
 * reconnect handling. After a disconnect it schedules a delayed check that stops the service if it
 * is still not connected. Listeners sit in a synchronized list and are copied to a snapshot before
 * each dispatch, so a callback can add or remove listeners while the dispatch is running.
 */
package co.mellevel.lib.strongswan;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VpnAgent implements VpnRevokeListener, VpnStatus.ByteCountListener {

    public static final String TAG = "VpnAgent";
    /**
     * Delay in milliseconds between a disconnect broadcast and the check that may stop the
     * service.
     */
    private static final int DELAY_TO_SHUTDOWN_VPN_SERVICE = 10 * 1000; //10s
    /**
     * Volatile so that the double-checked creation in init publishes a fully built instance.
     */
    private static volatile VpnAgent sInstance;

    private Handler mHandler;
    private VpnServer mSelectedServer;
    /**
     * Guarded by its own monitor. Dispatch code reads it only through collectVpnListeners.
     */
    private final List<VpnListener> mVpnListeners = new ArrayList<>();
    private Context mContext;
    /**
     * Created and registered on the first connect and kept afterwards, so later connects reuse it.
     */
    private ConnectReceiver mConnectReceiver;
    private Runnable shutdownServiceRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops the service only if it exists and is not connected when the delay ends, so a
            // reconnect within the delay leaves it running.
            if (ACVpnService.getInstance() == null) {
                return;
            }
            if (!ACVpnService.isConnected()) {
                mContext.stopService(new Intent(mContext, ACVpnService.class));
            }
        }
    };

    private VpnAgent(Context context) {
        // The application context keeps the singleton from holding on to an activity. All posts go
        // to the main looper.
        mContext = context.getApplicationContext();
        mHandler = new Handler(Looper.getMainLooper());
        IntentFilter filter = new IntentFilter();
        filter.addAction(VpnHelper.getActivateStatusAction(mContext));
        filter.addAction(VpnHelper.getReplaceValidServerAction(mContext));
        VpnStatus.addByteCountListener(this);
    }

    /**
     * Double-checked locking means only the first caller's context is used and later contexts are
     * ignored.
     */
    public static void init(Context context) {
        if (sInstance == null) {
            synchronized (VpnAgent.class) {
                if (sInstance == null) {
                    sInstance = new VpnAgent(context);
                }
            }
        }
    }

    public static VpnAgent getInstance(Context context) {
        init(context);
        return sInstance;
    }

    public VpnServer getSelectedServer() {
        return mSelectedServer;
    }

    public void setSelectedServer(VpnServer selectedServer) {
        this.mSelectedServer = selectedServer;
    }

    /**
     * Null and duplicate listeners are ignored, so each registered listener is called once per
     * event.
     */
    public void addVpnListener(VpnListener listener) {
        if (listener == null) return;

        synchronized (mVpnListeners) {
            if (!mVpnListeners.contains(listener)) {
                mVpnListeners.add(listener);
            }
        }
    }

    public void removeVpnListener(VpnListener listener) {
        if (listener == null) return;

        synchronized (mVpnListeners) {
            mVpnListeners.remove(listener);
        }
    }

    /**
     * Returns a snapshot array, or null when no listener is registered, so every caller checks for
     * null.
     */
    private Object[] collectVpnListeners() {
        Object[] result = null;
        synchronized (mVpnListeners) {
            if (mVpnListeners.size() > 0) {
                result = mVpnListeners.toArray();
            }
        }
        return result;
    }

    public void disconnect() {
        isConnected();

        ACVpnService.stopVpn(false);
    }

    public boolean isConnected() {
        return ACVpnService.isConnected();
    }

    public boolean isConnecting() {
        return ACVpnService.isConnecting();
    }

    public void setVpnName(String vpnName) {

    }

    public void setConfigIntent(PendingIntent intent) {
        ACVpnService.setConfigIntent(intent);
    }

    /**
     * Steps run in order: register the receiver if needed, check VPN consent, start the service,
     * then post onConnecting. When consent is needed, listeners get onAuth and the service is not
     * started. A throw from the consent check reports error 4. throwOnError only governs an
     * IllegalStateException from starting the service: it is rethrown when true, otherwise
     * disconnect() is called.
     */
    public void connect(boolean throwOnError) {
        if (mConnectReceiver == null) {
            mConnectReceiver = new ConnectReceiver();
            IntentFilter statusFilter = new IntentFilter(VpnHelper.getVpnStatusBroadcastAction(mContext));
            // API 33 added the export flag. RECEIVER_NOT_EXPORTED keeps other apps from delivering
            // broadcasts to this receiver.
            if (Build.VERSION.SDK_INT >= 33) {
                mContext.registerReceiver(mConnectReceiver, statusFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mConnectReceiver, statusFilter);
            }
        }
        try {
            // VpnService.prepare returns a consent intent when the user has not yet approved this
            // app as a VPN, and null once approved.
            Intent prepare = VpnService.prepare(mContext);
            if (prepare != null) {
                mHandler.post(new AuthRunnable());
                return;
            }
        } catch (Throwable e) {
            mHandler.post(new ErrorRunnable(4));
            return;
        }

        boolean success = false;
        try {
            success = startVpnService(false);
        } catch (IllegalStateException e) {
            if (throwOnError) {
                throw e;
            }
            disconnect();
        }

        // onConnecting is posted only after a successful start. A false result posts nothing.
        if (success)
            mHandler.post(new ConnectingRunnable());
    }


    /**
     * Returns true when startService succeeds or throws IndexOutOfBoundsException. It rethrows
     * IllegalStateException, which the platform uses for example to refuse a background service
     * start. Any other throwable returns false.
     */
    private boolean startVpnService(boolean throwOnError) {
        try {
            Intent intent = new Intent(mContext, ACVpnService.class);
            // The server chosen through setSelectedServer reaches the service under this key.
            intent.putExtra("EXTRA_KEY_SERVER_ADDRESS", mSelectedServer);
            mContext.startService(intent);
        } catch (Throwable e) {
            if (e instanceof IndexOutOfBoundsException) {
                return true;
            } else if (e instanceof IllegalStateException) {
                throw e;
            } else {
                return false;
            }
        }

        return true;
    }

    @Override
    public void vpnRevoke() {

    }

    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {

    }

    /**
     * Asks every listener how long to wait before onConnected, and the largest value wins: replies
     * of 0, 300 and 1200 give 1200 ms. With a nonzero wait it re-posts itself and asks all
     * listeners again. onConnected is posted only once every listener returns 0 or less.
     */
    private class PreConnectedRunnable implements Runnable {

        @Override
        public void run() {
            long wait = 0L;
            Object[] objects = collectVpnListeners();
            if (objects != null) {
                for (Object object : objects) {
                    VpnListener listener = (VpnListener) object;
                    long t = listener.onPreConnected(mSelectedServer);
                    if (t > wait) {
                        wait = t;
                    }
                }
            }

            if (wait == 0L) {
                mHandler.post(new ConnectedRunnable());
            } else {
                mHandler.postDelayed(this, wait);
            }
        }
    }

    private class DisconnectedRunnable implements Runnable {

        @Override
        public void run() {
            Object[] objects = collectVpnListeners();
            if (objects != null) {
                for (Object object : objects) {
                    VpnListener listener = (VpnListener) object;
                    listener.onDisconnected(mSelectedServer);
                }
            }
        }
    }

    /**
     * Runs on the main looper and reads mSelectedServer when it runs, not when it was posted.
     */
    private class ConnectedRunnable implements Runnable {

        @Override
        public void run() {
            Object[] objects = collectVpnListeners();
            if (objects != null) {
                for (Object object : objects) {
                    VpnListener listener = (VpnListener) object;
                    listener.onConnected(mSelectedServer);
                }
            }
        }
    }

    /**
     * Listeners hear onConnecting only while a server is selected.
     */
    private class ConnectingRunnable implements Runnable {

        @Override
        public void run() {
            Object[] objects = collectVpnListeners();
            if (objects != null) {
                for (Object object : objects) {
                    VpnListener listener = (VpnListener) object;
                    if (mSelectedServer != null) {
                        listener.onConnecting(mSelectedServer);
                    }
                }
            }
        }
    }

    /**
     * Rechecks consent when it runs. If no consent intent is needed by then, no listener gets
     * onAuth.
     */
    private class AuthRunnable implements Runnable {

        @Override
        public void run() {
            Intent intent = ACVpnService.prepare(mContext);
            if (intent != null) {
                Object[] ls = collectVpnListeners();
                if (ls != null) {
                    for (Object l : ls) {
                        ((VpnListener) l).onAuth(intent);
                    }
                }
            }
        }
    }

    /**
     * Delivers the code with the fixed message "error". The codes used here are 4 for a failed
     * consent check and 11 for a status 11 broadcast.
     */
    private class ErrorRunnable implements Runnable {

        private int error;

        ErrorRunnable(int error) {
            this.error = error;
        }

        @Override
        public void run() {
            Object[] ls = collectVpnListeners();
            if (ls != null) {
                for (Object l : ls) {
                    ((VpnListener) l).onError(error, "error", mSelectedServer);
                }
            }
        }
    }

    /**
     * Handles the service's status broadcasts: 2 and 9 record a start time, 8 means connected, 0
     * means disconnected and 11 means error. Other values are ignored.
     */
    private class ConnectReceiver extends BroadcastReceiver {

        private int connStatus = 0;

        /**
         * Wall-clock time of the last status 2 or 9.
         */
        private long connStartTime = 0;

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without the extra defaults to 0 and is handled as a disconnect.
            int status = intent.getIntExtra("status", 0);
            if (status == 2) {
                connStatus = 2;
                connStartTime = System.currentTimeMillis();
            } else if (status == 8) {
                connectSucImpl();
            } else if (status == 0) {
                disconnectedImpl(context);
            } else if (status == 11) {
                erroconnectedImpl(context);
            } else if (status == 9) {
                // Status 9 calls onReconnect directly on the receiver's thread instead of posting
                // through the handler.
                connStatus = 9;
                connStartTime = System.currentTimeMillis();
                Object[] ls = collectVpnListeners();
                if (ls != null) {
                    for (Object l : ls) {
                        ((VpnListener) l).onReconnect();
                    }
                }
            }
        }

        private void connectSucImpl() {

            if (connStatus != 8) {
                connStatus = 8;
            }

            mHandler.post(new ConnectedRunnable());
        }

        private void erroconnectedImpl(Context context) {
            connStatus = 11;

            // A listener that tries the next port or server takes the error over; only when none
            // does is it reported.
            Object[] ls = collectVpnListeners();
            if (ls != null) {
                for (Object l : ls) {
                    // Passes the selected server's host, or null when no server is selected. The
                    // first listener that returns true ends the loop, so later listeners are not
                    // asked.
                    if (((VpnListener) l).tryNextPort(11, mSelectedServer != null ? mSelectedServer.host : null)) {
                        return;
                    }
                }
            }
            mHandler.post(new ErrorRunnable(11));
        }

        private void disconnectedImpl(Context context) {
            connStatus = 0;

            mHandler.post(new DisconnectedRunnable());
            // Removing any pending check first keeps only one check queued. Repeated disconnects
            // push the check 10 s past the latest disconnect.
            mHandler.removeCallbacks(shutdownServiceRunnable);
            mHandler.postDelayed(shutdownServiceRunnable, DELAY_TO_SHUTDOWN_VPN_SERVICE);
        }
    }
}
