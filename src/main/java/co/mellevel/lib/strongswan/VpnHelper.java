/*
 * Builds package-scoped broadcast and service action names and the cache path of the client config
 * file. It also copies an ABI-specific executable from the assets to disk. Each action name is the
 * package name, then ".vpnsdk.", then a fixed suffix, so apps with different package names get
 * different action strings.
 */
package co.mellevel.lib.strongswan;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class VpnHelper {

    private static final String MININONPIEVPN = "nopie_openvpn";
    private static final String MINIPIEVPN = "pie_openvpn";
    private static final String BROADCAST_SERVICE_STATUS = "openvpn_broadcast_status";
    private static final String BROADCAST_ACTIVATE_STATUS = "openvpn_activate";
    private static final String ACTION_BIND_SERVICE = "openvpn_bind_service";
    private static final String BROADCAST_TIMER_TASK = "timer_task";
    private static final String BROADCAST_REPLACE_VALID_SERVER = "replace_valid_server";

    private static final String CLIENT_CONFIG_FILE = "client.conf";


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String[] getSupportedABIsLollipop() {
        return Build.SUPPORTED_ABIS;
    }

    /**
     * API 16 and above get the pie build, and lower levels get the nopie one.
     */
    private static String getMiniVPNExecutableName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return MINIPIEVPN;
        } else {
            return MININONPIEVPN;
        }
    }

    /**
     * Rewrites argv[0] in place and returns the same array, so the array must have at least one
     * element.
     */
    public static String[] replacePieWithNoPie(String[] mArgv) {
        mArgv[0] = mArgv[0].replace(MINIPIEVPN, MININONPIEVPN);
        return mArgv;
    }

    /**
     * Copies the asset named by the executable name, a dot and the ABI (e.g. "pie_openvpn."
     * followed by the ABI) to mvpnout in 4 KB chunks, then marks the file executable. Returns the
     * setExecutable result, or false on any IOException, such as a missing asset for that ABI.
     */
    private static boolean writeMiniVPNBinary(Context context, String abi, File mvpnout) {
        try {
            InputStream mvpn;

            mvpn = context.getAssets().open(getMiniVPNExecutableName() + "." + abi);

            FileOutputStream out = new FileOutputStream(mvpnout);

            byte[] buffer = new byte[4096];
            int read = mvpn.read(buffer);
            while (read > 0) {
                out.write(buffer, 0, read);
                read = mvpn.read(buffer);
            }

            out.close();

            return mvpnout.setExecutable(true);
        } catch (IOException e) {
            return false;
        }

    }

    /**
     * Resolves to client.conf in the app's cache directory, which the system may clear when
     * storage runs low.
     */
    public static String getConfigFilePath(Context context) {
        return context.getCacheDir().getAbsolutePath() + File.separator + CLIENT_CONFIG_FILE;
    }

    public static String getVpnStatusBroadcastAction(Context context) {
        return getAction(context, BROADCAST_SERVICE_STATUS);
    }

    public static String getActivateStatusAction(Context context) {
        return getAction(context, BROADCAST_ACTIVATE_STATUS);
    }

    public static String getBindServiceAction(Context context) {
        return getAction(context, ACTION_BIND_SERVICE);
    }

    public static String getTimerTaskAction(Context context) {
        return getAction(context, BROADCAST_TIMER_TASK);
    }

    public static String getReplaceValidServerAction(Context context) {
        return getAction(context, BROADCAST_REPLACE_VALID_SERVER);
    }

    private static String getAction(Context context, String name) {
        // A null context gives an empty prefix, so the result starts with ".vpnsdk."; otherwise it
        // is the package name followed by ".vpnsdk." and the name.
        String pkgName = context == null ? "" : context.getPackageName();
        return pkgName + ".vpnsdk." + name;
    }
}
