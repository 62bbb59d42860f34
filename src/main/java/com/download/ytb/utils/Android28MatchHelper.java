/*
 * Reads the device identifier from TelephonyManager only when READ_PHONE_STATE is granted to this
 * package, otherwise returns a caller-supplied fallback; the one-argument overload uses null as
 * that fallback.
 */
package com.download.ytb.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

public class Android28MatchHelper {
    public static boolean startService_match_28_mark;

    public static String ChannelId = "kjj_channelId";
    public static String ChannelName = "kjj_channelName";

    private static Map<String, Integer> hashMap = new HashMap<>();

    public static String getImei(Context context) {
        return getImei(context, null);
    }

    public static String getImei(Context context, String defVal) {
       // The grant is checked against this package's name, so a denied permission returns defVal
       // before getDeviceId is ever reached.
       if (context.getPackageManager().checkPermission("android.permission.READ_PHONE_STATE", context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            return ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
       } else {
           return defVal;
       }
    }
}
