/*
 * Static helpers that read the app version, SIM and network country details and the connection
 * type from Android system services, plus a SHA-1 hex digest helper. The country code and SIM
 * operator values are cached in volatile static fields after they are first read.
 * getCachedCountryCode falls back to a fresh lookup while that cache is empty. Connection checks
 * go through NetworkAgent's singleton, and getConnectedNetworkName combines those checks with a
 * Wi-Fi SSID lookup or the mobile generation label followed by the SIM operator.
 */
package co.mellevel.lib.strongswan;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.security.MessageDigest;
import java.util.List;
import java.util.Locale;

public class StatUtils {

    /**
     * Holds the SIM operator code from getImsi. Null means it has not been read yet, and empty
     * means the service reported none. Once it is set it is never read again.
     */
    private static volatile String sImsi;

    /**
     * Last value produced by getCountryCode, either two uppercase letters or "??". It stays null
     * until getCountryCode has run with a non-null context and an available telephony service.
     */
    private static volatile String sCountryCode;

    private StatUtils() {

    }

    /**
     * Returns the app's versionCode, or 0 if the package lookup throws anything.
     */
    public static int getVersionCode(Context context) {
        int code = 0;
        try {
            code = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception ignore) {
        }
        return code;
    }

    /**
     * Returns versionName, or "invalid" only when the package is not found. Other exceptions
     * propagate, unlike in getVersionCode.
     */
    public static String getVersionName(Context context) {
        String version = "invalid";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return version;
    }

    public static String getCountryCode(Context context) {
        // A missing context or telephony service returns "??" without writing to the cache.
        if (context == null) {
            return "??";
        }

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return "??";
        }

        String countryCode = tm.getNetworkCountryIso();
        // Any value that is not exactly two characters, such as an empty string, is stored and
        // returned as "??".
        if (countryCode == null || countryCode.length() != 2) {
            sCountryCode = "??";
            return sCountryCode;
        }
        // Locale.US keeps the case change independent of the device's default locale, so "us"
        // becomes "US".
        countryCode = countryCode.toUpperCase(Locale.US);
        sCountryCode = countryCode;
        return sCountryCode;
    }

    public static String getCachedCountryCode(Context context) {
        // A cached "??" is not empty, so it is returned as is and the lookup is not retried.
        if (TextUtils.isEmpty(sCountryCode)) {
            return getCountryCode(context);
        }
        return sCountryCode;
    }

    /**
     * Returns the SHA-1 of the string's bytes in the platform default charset as 40 lowercase hex
     * characters. It returns null for null or empty input and for any digest failure.
     */
    public static String getHexToken(String data) {
        if (TextUtils.isEmpty(data)) {
            return null;
        }

        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            sha.update(data.getBytes());
            byte[] digest = sha.digest();
            return bytesToHex(digest);
        } catch (Exception e) {
            return null;
        }
    }

    private static String bytesToHex(byte[] data) {
        final char[] HEX_ARRAY = "0123456789abcdef".toCharArray();
        char[] hexChars = new char[data.length * 2];
        for ( int j = 0; j < data.length; j++ ) {
            // Masking with 0xFF maps a negative byte into 0..255. For example, -1 becomes 255 and
            // is written as "ff", with the high nibble first.
            int v = data[j] & 0xFF;

            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Reads the SIM operator lazily. If the telephony service is null, sImsi stays null and the
     * next call tries again. An empty operator is cached as "".
     */
    public static String getImsi(Context context) {
        if (sImsi == null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                String op = tm.getSimOperator();
                if (!TextUtils.isEmpty(op)) {
                    sImsi = op;
                } else {
                    sImsi = "";
                }
            }
        }

        return sImsi;
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkAgent.getInstance(context).isNetworkConnected(context);
    }

    public static boolean isWifiConnected(Context context) {
        return NetworkAgent.getInstance(context).isWifiConnected(context);
    }

    public static String getNetWorkType(Context context) {
        return NetworkAgent.getInstance(context).getNetType(context);
    }


    /**
     * Maps the telephony network type to "2G", "3G" or "4G". Any unlisted type, a missing service
     * or any thrown error gives "others".
     */
    public static String getMobileNetWorkType(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return "others";
            }
            switch (telephonyManager.getNetworkType()) {
                case TelephonyManager.NETWORK_TYPE_1xRTT:   //ONE_RTT 2G
                case TelephonyManager.NETWORK_TYPE_CDMA:    //CDMA 2G
                case TelephonyManager.NETWORK_TYPE_GPRS:    //GPRS 2G
                case TelephonyManager.NETWORK_TYPE_EDGE:    //EDGE 2G
                case TelephonyManager.NETWORK_TYPE_IDEN:    //IDEN 2G
                    return "2G";
                case TelephonyManager.NETWORK_TYPE_UMTS:    //UMTS 3G
                case TelephonyManager.NETWORK_TYPE_EVDO_0:  //EVDO_0 3G
                case TelephonyManager.NETWORK_TYPE_EVDO_A:  //EVDO_A 3G
                case TelephonyManager.NETWORK_TYPE_HSDPA:   //HSDPA 3G
                case TelephonyManager.NETWORK_TYPE_HSUPA:   //HSUPA 3G
                case TelephonyManager.NETWORK_TYPE_HSPA:    //HSPA 3G
                case TelephonyManager.NETWORK_TYPE_EVDO_B:  //EVDO_B 3G
                case TelephonyManager.NETWORK_TYPE_EHRPD:   //EHRPD 3G
                case TelephonyManager.NETWORK_TYPE_HSPAP:   //HSPAP 3G
                case TelephonyManager.NETWORK_TYPE_TD_SCDMA: //TD_SCDMA 3G
                    return "3G";
                case TelephonyManager.NETWORK_TYPE_LTE:     //LTE_4G
                case TelephonyManager.NETWORK_TYPE_IWLAN:
                case 19:                                    //LTE_CA 4G
                    return "4G";
            }
        } catch (Throwable ignored) {
        }

        return "others";
    }

    /**
     * Returns "no_net" when offline. On Wi-Fi it returns the SSID as the platform reports it, or
     * "wifi" if the SSID can't be found. Otherwise it returns the mobile label with the SIM
     * operator appended, or the label alone when there is no operator.
     */
    public static String getConnectedNetworkName(Context context) {
        NetworkAgent agent = NetworkAgent.getInstance(context);
        if (!agent.isNetworkConnected(context)) {
            return "no_net";
        }

        if (agent.isWifiConnected(context)) {

            try {
                WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

                if (wm != null) {
                    WifiInfo info = wm.getConnectionInfo();

                    // On API 26 and below the SSID comes straight from WifiInfo. A null info
                    // throws here and is caught, ending at "wifi". Newer levels match the current
                    // network id against the configured networks instead.
                    if (Build.VERSION.SDK_INT <= 26) {
                        return info.getSSID();
                    }

                    List<WifiConfiguration> configs = wm.getConfiguredNetworks();
                    if (configs != null) {
                        for (WifiConfiguration config : configs) {
                            // If no configured network has the current id, the loop ends and the
                            // method returns "wifi".
                            if (config.networkId == info.getNetworkId()) {
                                return config.SSID;
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                // fall back to the generic name below
            }

            return "wifi";
        }

        String pre = StatUtils.getMobileNetWorkType(context);

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String op = tm.getSimOperator();
            if (!TextUtils.isEmpty(op)) {
                return pre + op;
            }
        }
        return pre;
    }
}
