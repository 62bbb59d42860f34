/*
 * Reads hardware identifiers from system services. Only getWifiMacAddress catches exceptions; it
 * returns null when the service or the connection info is missing, or when the lookup fails.
 */
package us.zaltemex.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

/**
 * Device identifiers; each may be null or empty where the system withholds it.
 */
public class DeviceInfoUtils {

    @SuppressLint("HardwareIds")
    public static String getWifiMacAddress(Context context) {
        try {
            // The WifiManager is taken from the application context rather than from the caller's,
            // so it can't hold on to an Activity.
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return wifi == null || wifi.getConnectionInfo() == null ? null : wifi.getConnectionInfo().getMacAddress();
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        // Settings.Secure.getString returns null when the setting is absent.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @SuppressLint("HardwareIds")
    public static String getSerial(Context context) {
        return Build.SERIAL;
    }
}
