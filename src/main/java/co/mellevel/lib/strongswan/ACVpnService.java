/*
 * Runs an Android VPN service that passes each start request's server to a Charon proxy object,
 * tracks connection state in static volatile flags, and turns status callbacks into broadcasts and
 * foreground notifications. onStartCommand creates the proxy lazily and hands it the VpnServer
 * extra through setNextServer, while close and a disabled status hand it null instead. onStatus
 * and onError broadcast on the action from VpnHelper with a "status" extra. Sockets registered
 * under a key in static maps are protected at once when an instance exists, and
 * protectPendingSockets protects all of them again later. sInstance is set in onCreate and cleared
 * in onDestroy, so stopVpn does nothing and isConnected and isConnecting report false while no
 * service is running.
 */
package co.mellevel.lib.strongswan;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.text.TextUtils;

import java.net.DatagramSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ACVpnService extends VpnService implements VpnStatus.ByteCountListener {
    public static final String TAG = ACVpnService.class.getSimpleName();

    /**
     * When true, an unforced disabled status leaves the current notification in place. onDestroy
     * and onRevoke clear it, each accepted start sets it, and stopVpn sets it to its argument.
     */
    public volatile boolean blockDisconnectedStatusNotification = true;
    private CharonVpnServiceProxy mCharonVpnService;
    private NetworkBroadcastReceiver mNetworkBroadcastReceiver;
    /**
     * Set true on each accepted start and false by stopVpn(false); while false, only forced calls
     * to showNotification do anything.
     */
    private volatile boolean mDisplayNotification;

    private long mTimeStampSendBroadcast = 0;
    private LocalBinder binder;
    private Handler handler;
    private int mTimerTaskCount = 0;
    private long startCountTimestamp = 0;
    private List<VpnRevokeListener> vpnRevokeListeners = new ArrayList<>();

    private static final long MILLIS_TIMER_TASK = 30 * 1000;

    // status 8: connected, 0: disabled
    private void showNotification(int status, boolean force) {
        if (!mDisplayNotification && !force) return;
        // If not connecting, any status but 8 stops the foreground notification here, so the
        // status-0 branch below is reached only while sConnecting is still true.
        if (!sConnecting && status != 8 && !force) {
            stopForeground(true);
            return;
        }
        // Example: stopVpn(true) leaves sConnecting true, so a following status 0 reaches this
        // branch and returns, keeping the notification.
        if (status == 0 && !force) {
            if (blockDisconnectedStatusNotification) return;
            stopForeground(true);
            return;
        }

        VpnNotificationHelper.showNotification(this, status);
    }

    private static PendingIntent sConfigIntent;
    private static volatile ACVpnService sInstance;

    /**
     * Lists are keyed by a caller-supplied object so one owner can drop all its sockets with
     * removeProtectingSockets; every access holds sSocketMapLock.
     */
    private static final Map<Object, List<Socket>> sProtectSockets = new HashMap<>();
    private static final Map<Object, List<DatagramSocket>> sProtectDatagramSockets = new HashMap<>();

    private static volatile boolean sConnected = false;
    private static volatile boolean sConnecting = false;
    private static final Object sSocketMapLock = new Object();

    /**
     * 清除残留的通知
     */
    static void clearDirtyNotifications(Context context) {
        if (!sConnected && !sConnecting) {
            VpnNotificationHelper.clearNotification(context);
        }
    }

    private static synchronized void setInstance(ACVpnService instance) {
        sInstance = instance;
    }

    public static ACVpnService getInstance() {
        return sInstance;
    }

    public static synchronized boolean isConnected() {
        return sInstance != null && sConnected;
    }

    public static synchronized boolean isConnecting() {
        return sInstance != null && sConnecting;
    }

    /**
     * Example: stopVpn(true) keeps sConnecting true and the notification shown, while
     * stopVpn(false) marks the service not connecting, turns off notification display and clears
     * it. Any Throwable from closing or clearing is swallowed.
     */
    public static synchronized void stopVpn(boolean blockDisconnectedStatusNotification) {
        if (null == sInstance) {
            return;
        }

        sInstance.blockDisconnectedStatusNotification = blockDisconnectedStatusNotification;
        sConnecting = blockDisconnectedStatusNotification;
        try {
            sInstance.close(false);
            if (!blockDisconnectedStatusNotification) {
                sInstance.mDisplayNotification = false;
                VpnNotificationHelper.clearNotification(sInstance);
            }
        } catch (Throwable e) {
            //ignore;
        }
    }

    public static void setNotificationActivityClass(Class activityClass) {
        VpnNotificationHelper.setNotificationActivityClass(activityClass);
    }

    public static synchronized void setConfigIntent(PendingIntent configIntent) {
        sConfigIntent = configIntent;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VpnStatus.addByteCountListener(this);
        setInstance(this);
        binder = new LocalBinder();
        handler = new Handler();
        mNetworkBroadcastReceiver = new NetworkBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetworkBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        if (null != mNetworkBroadcastReceiver) {
            try {
                unregisterReceiver(mNetworkBroadcastReceiver);
            } catch (Throwable e) {
                //ignore;
            }
            mNetworkBroadcastReceiver = null;
        }

        VpnStatus.removeByteCountListener(this);
        blockDisconnectedStatusNotification = false;
        close(false);
        setInstance(null);
        vpnRevokeListeners.clear();

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no server, so the service stops itself instead of trying to
        // connect.
        if (intent == null) {
            sConnecting = false;
            stopSelf();
            return START_NOT_STICKY;
        }

        try {
            if (mCharonVpnService == null) {
                // The native-backed proxy is used only when its library loaded; otherwise
                // CharonDaemon takes its place.
                mCharonVpnService = CharonVpnServiceProxy.sLibraryLoaded
                        ? new CharonVpnServiceProxy(this) : new CharonDaemon(this);
            }
            if (mCharonVpnService == null) {
                sConnecting = false;
                return START_NOT_STICKY;
            }
        } catch (Throwable e) {
            sConnecting = false;
            return START_NOT_STICKY;
        }

        // Each accepted start resets these flags, undoing the notification suppression left by an
        // earlier stopVpn(false).
        blockDisconnectedStatusNotification = true;
        sConnecting = true;
        mDisplayNotification = true;

        // A missing extra gives null, which reaches setNextServer unchanged.
        VpnServer server = (VpnServer)intent.getSerializableExtra("EXTRA_KEY_SERVER_ADDRESS");
        mCharonVpnService.setNextServer(server);

        return START_STICKY_COMPATIBILITY;
    }

    @Override
    public boolean protect(int socket) {
        return super.protect(socket);
    }

    public void close(boolean restart) {
        // Cleared before taking the lock, so isConnected turns false even while another thread
        // holds this monitor.
        sConnected = false;
        synchronized (this) {
            if (mCharonVpnService != null) {
                mCharonVpnService.setNextServer(null);
            }
        }
    }

    @Override
    public void onRevoke() {
        // Listeners run before close, so sConnected still holds its earlier value while they
        // execute.
        for (VpnRevokeListener revokeListener : vpnRevokeListeners) {
            revokeListener.vpnRevoke();
        }
        blockDisconnectedStatusNotification = false;
        close(true);

        if (mDisplayNotification) {
            // Shows the disabled status directly, bypassing the checks in showNotification.
            VpnNotificationHelper.showNotification(this.getApplicationContext(), 0);
        }
    }

    // status 8: connected, 9: connecting, 0: disabled
    public void onStatus(int status) {
        // Status 8 ends the connecting phase and starts the timestamps; every other status zeroes
        // them, and only 9 marks the service as connecting again.
        if (status == 8) {
            sConnecting = false;
            mTimeStampSendBroadcast = System.currentTimeMillis();
            mTimerTaskCount = 0;
            startCountTimestamp = System.currentTimeMillis();
            //开通时间初始化
        } else {
            mTimeStampSendBroadcast = 0;
            startCountTimestamp = 0;
            if (status == 9) {
                sConnecting = true;
            }
        }
        showNotification(status, false);

        // Any status other than 8, including 9, clears sConnected.
        sConnected = status == 8;
        Intent intent = new Intent(VpnHelper.getVpnStatusBroadcastAction(this));
        intent.putExtra("status", status);
        sendBroadcast(intent);

        // On a disabled status the proxy gets the same null server that close gives it.
        if (status == 0 && null != mCharonVpnService) {
            mCharonVpnService.setNextServer(null);
        }
    }

    public void onError(int error, String message) {
        // The failed attempt is over, so the disabled status that follows drops the notification.
        sConnecting = false;
        Intent intent = new Intent(VpnHelper.getVpnStatusBroadcastAction(this));
        intent.putExtra("status", error);
        intent.putExtra("error", message);
        sendBroadcast(intent);
    }

    public static void addSocketToProtect(Object key, DatagramSocket socket) {
        synchronized (sSocketMapLock) {
            // Duplicates are found with contains, so a socket already in a key's list is neither
            // added nor protected twice. With no running instance the socket is only stored, and
            // protectPendingSockets protects it later.
            if (!sProtectDatagramSockets.containsKey(key)) {
                sProtectDatagramSockets.put(key, new ArrayList<DatagramSocket>());
            }
            List<DatagramSocket> sockets = sProtectDatagramSockets.get(key);
            if (!sockets.contains(socket)) {
                sockets.add(socket);
                if (null != sInstance) {
                    sInstance.protect(socket);
                }
            }
        }
    }

    public static void addSocketToProtect(Object key, Socket socket) {
        synchronized (sSocketMapLock) {
            if (!sProtectSockets.containsKey(key)) {
                sProtectSockets.put(key, new ArrayList<Socket>());
            }
            List<Socket> sockets = sProtectSockets.get(key);
            if (!sockets.contains(socket)) {
                sockets.add(socket);
                if (null != sInstance) {
                    sInstance.protect(socket);
                }
            }
        }
    }

    /**
     * Removes both the stream and the datagram lists for the key in one locked step.
     */
    public static void removeProtectingSockets(Object key) {
        synchronized (sSocketMapLock) {
            sProtectDatagramSockets.remove(key);
            sProtectSockets.remove(key);
        }
    }

    /**
     * Protects every stored socket of every key, including ones already protected when they were
     * added. Holding the lock makes concurrent registrations wait until the pass ends.
     */
    public void protectPendingSockets() {
        synchronized (sSocketMapLock) {
            for (List<DatagramSocket> sockets : sProtectDatagramSockets.values()) {
                for (DatagramSocket socket : sockets) {
                    protect(socket);
                }
            }
            for (List<Socket> sockets : sProtectSockets.values()) {
                for (Socket socket : sockets) {
                    protect(socket);
                }
            }
        }
    }

    public Builder getVpnServiceBuilder() {
        // The session name comes from the app_name resource, and the configure intent is whatever
        // setConfigIntent last stored, which is null if it was never called.
        Builder builder = new Builder();
        builder.setSession(getString(R.string.app_name));
        builder.setConfigureIntent(sConfigIntent);
        return builder;
    }

    @Override
    public void updateByteCount(long in, long out, long diffIn, long diffOut) {
    }

    private class NetworkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (null == connectivityManager) return;
            }
        }
    }

    public class LocalBinder extends Binder {
        /**
         * Lets a bound component in the same process reach the running service object directly.
         */
        public ACVpnService getService() {
            return ACVpnService.this;
        }
    }
}
