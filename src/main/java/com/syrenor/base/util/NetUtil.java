/*
 * Classifies the active network as Wifi, Mobile or None, using the settings' NetType values. A
 * missing service, no active network, any other transport type, or any exception all give None.
 */
package com.syrenor.base.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.syrenor.spn.settings.MainPreference;

public class NetUtil {
	/**
	 * Get the current network type
	 */
	public static MainPreference.NetType getSimpleNetType(Context context) {
		try {
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivity == null) {
				return MainPreference.NetType.None.INSTANCE;
			}
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info == null) {
				return MainPreference.NetType.None.INSTANCE;
			}
			// Only the Wi-Fi and mobile type constants are compared, so every other connection
			// type falls through to None.
			if (info.getType() == ConnectivityManager.TYPE_WIFI) {
				return MainPreference.NetType.Wifi.INSTANCE;
			}
			if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
				return MainPreference.NetType.Mobile.INSTANCE;
			}
			return MainPreference.NetType.None.INSTANCE;
		} catch (Exception e) {
			e.printStackTrace();
			return MainPreference.NetType.None.INSTANCE;
		}
	}

}
