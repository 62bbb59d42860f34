/*
 * Device and SIM checks. isChannaSim reports whether the SIM country code contains "cn", unless
 * isAddWhite exempts the device. A device is exempt either as a debuggable build on one exact
 * model and fingerprint, or through a stored MMKV flag. isApkDebugable reads the debuggable bit
 * from the package info. The lowercased Build constants are computed once, at class load.
 */
package us.zaltemex.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceUtils {

    private final static String PRODUCT = Build.PRODUCT.toLowerCase();
    private final static String BRAND = Build.BRAND.toLowerCase();
    private final static String MODEL = Build.MODEL.toLowerCase();
    private final static String MANUFACTURER = Build.MANUFACTURER.toLowerCase();
    private final static String DISPLAY = Build.DISPLAY.toLowerCase();


    /**
     * 根据白名单做判
     */
    public static boolean isAddWhite(Context context) {
        final String model = Build.MODEL;
        // All three conditions must hold. Build.MODEL is compared case-sensitively here, unlike
        // the lowercased MODEL field.
        if (isApkDebugable(context) && "V1963A".equals(model)
                && "vivo/PD1963/PD1963:10/QP1A.190711.020/compiler09082256:user/release-keys"
                .equals(Build.FINGERPRINT)) {
            return true;
        }
        // The stored switch exempts the device whatever the build type; it reads false when the
        // key was never written.
        boolean lpChinaOp = MMKVUtils.getBoolean("china_lp_switch_key", false);
        if( lpChinaOp ){
            return true;
        }
        return false;
    }


    public static boolean isChannaSim(Context context) {

        // An exempted device is reported as having no matching SIM even when its country code
        // would match.
        if(isAddWhite(context)){
            LogUtils.d("telManager","telManager isAddWhite ");
            return false;
        }

        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // This is a substring match, so any country code containing "cn" qualifies. A missing
        // telephony service or an empty code gives false.
        if (telManager != null && !TextUtils.isEmpty(telManager.getSimCountryIso()) &&telManager.getSimCountryIso().toLowerCase().contains("cn")){
            LogUtils.d("telManager","telManager contains cn ");
            return true;
        }
        LogUtils.d("telManager","telManager no contains cn ");

        return false;

    }


    /**
     * 判断 是否是debug 模式
     *
     * @param context
     * @return
     */
    public static boolean isApkDebugable(Context context) {
        try {
            // Any exception, including a package that cannot be found, is printed and treated as
            // not debuggable.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (info != null) {
                return (info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
