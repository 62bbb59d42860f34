/*
 * Answers whether the device has a connected network and of which kind, read from the
 * ConnectivityManager's active network, through one lazily made shared instance. getNetType builds
 * on the two checks in order: no connection first, then Wi-Fi, and only then the mobile type.
 */
package co.mellevel.lib.strongswan;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Reads the active network from the ConnectivityManager.
 */
public class NetworkAgent {
    /**
     * Volatile so that a thread reading it outside the lock sees a fully built instance.
     */
    private static volatile NetworkAgent sInstance;

    private NetworkAgent() {
    }

    public static NetworkAgent getInstance(Context context) {
        if (sInstance == null) {
            synchronized (NetworkAgent.class) {
                // Checked again under the lock, so two threads that both saw null still make only
                // one instance.
                if (sInstance == null) {
                    sInstance = new NetworkAgent();
                }
            }
        }
        return sInstance;
    }

    private NetworkInfo getActiveNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Throwable e) {
            return null;
        }
    }

    public boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A connected network of any other type fails this check and goes to the mobile branch of
        // getNetType.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * "no_net", "wifi", or the mobile generation ("2G", "3G", "4G", "others").
     */
    public String getNetType(Context context) {
        // Each check reads the active network anew, so "wifi" and the mobile type are only reached
        // after a connected network was seen.
        if (!isNetworkConnected(context)) {
            return "no_net";
        }
        if (isWifiConnected(context)) {
            return "wifi";
        }
        return StatUtils.getMobileNetWorkType(context);
    }
}
