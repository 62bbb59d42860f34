/*
 * Builds device identifiers and reads the distribution channel. getM2 joins a device id (IMEI,
 * else Wi-Fi MAC, else "default"), the Android ID and the system serial number, and hashes them to
 * lowercase MD5, falling back to "default_mid" if anything throws. getChannel returns the
 * "channel_id" value stored through SPUtil; when that is empty, or a refresh is asked for, it
 * reads the "cid" key from an assets file named "conf", which is loaded once into a shared
 * Properties cache.
 */
package com.download.ytb.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.text.TextUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

public class DeviceUtil {
    private static String sImei2 = "";
    private static String sImei = "";
    private volatile static Properties sProperties;
    public static int screen_width;
    public static int screen_height;


    public static String getM2(Context context) {
        String m2;
        try {
            // A null part, such as a missing Android ID, joins as the text "null" rather than
            // failing, so the hash still comes out.
            m2 = MD5Util.md5LowerCase(getDeviceId1(context) + getAndroidId(context) + getSerialNo());
        } catch (Throwable tr) {
            m2 = "default_mid";
        }
        return m2;
    }

    /**
     * Never returns null or empty: a null context, or no IMEI and no MAC, gives "default".
     */
    public static String getDeviceId1(Context context) {
        String imei = null;
        if (context != null) {
            imei = getImei(context);
            if (TextUtils.isEmpty(imei)) {
                imei = getWifiMac(context);
            }
        }
        //默认值
        if (TextUtils.isEmpty(imei)) {
            imei = "default";
        }
        return imei;
    }

    /**
     * 兼容Android 9.0
     */
    public static String getImei(Context context) {
        return Android28MatchHelper.getImei(context);
    }

    public static String getWifiMac(Context context) {
        String mac = null;
        try {
            if (context != null) {
                WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifimanager != null) {
                    WifiInfo wifiinfo = wifimanager.getConnectionInfo();
                    if (wifiinfo != null) {
                        // Any Exception or Error from the Wi-Fi service is swallowed, so callers
                        // just see null.
                        mac = wifiinfo.getMacAddress();//获取mac地址
                    }
                }
            }
        } catch (Exception e) {
        } catch (Error e) {
        }
        return mac;
    }

    public static String getAndroidId(Context context) {
        return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSerialNo() {
        String serialNo = "";
        try {
            // SystemProperties is reached by reflection; any failure leaves the empty string, so
            // the hash input simply lacks this part.
            Class<?> sysPro = Class.forName("android.os.SystemProperties");
            Method method = sysPro.getMethod("get", new Class<?>[]{String.class});
            serialNo = (String) method.invoke(sysPro, new String[]{"ro.serialno"});
        } catch (Exception ex) {

        }

        return serialNo;
    }

    /**
     * 获取渠道号
     */
    public static String getChannel(Context context, boolean removePrefs) {
        String channel = (String) SPUtil.get(context, "channel_id", "");
        // With removePrefs true the stored value is ignored, and the fresh value is returned
        // without being written back; otherwise only an empty stored value triggers a read, whose
        // result is then saved.
        if (TextUtils.isEmpty(channel) || removePrefs) {
            channel = readChannel(context);
            if (channel != null && !removePrefs) {
                //只要不为空，都替换
                SPUtil.put(context, "channel_id", channel);
            }
        }
        return channel;
    }

    private static String readChannel(Context context) {
        String channel = getValueFromAssetsConf(context, "cid");
        // NUL characters are dropped wherever they sit, e.g. "abc\0\0" becomes "abc".
        if (!TextUtils.isEmpty(channel) && channel.contains("\0")) {
            channel = channel.replace("\0", "");
        }
        return channel;
    }

    private static String getValueFromAssetsConf(Context context, String key) {
        // Double-checked locking on the volatile field loads the file at most once per process,
        // using the first caller's context. If loading fails, an empty Properties is cached, and
        // later lookups return "" without retrying.
        if (sProperties == null) {
            synchronized (DeviceUtil.class) {
                if (sProperties == null) {
                    sProperties = getProperties(context, "conf");
                }
            }
        }
        return sProperties.getProperty(key, "");
    }

    /**
     * Any Exception or Error while opening or parsing returns whatever was loaded so far, possibly
     * nothing; the stream is still closed in finally.
     */
    private static Properties getProperties(Context context, String path) {
        Properties prop = new Properties();
        InputStream in = null;
        try {
            in = context.getResources().getAssets().open(path);
            prop.load(in);
        } catch (Exception ex) {

        } catch (Error er) {

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        return prop;
    }

    static boolean sended;
}
