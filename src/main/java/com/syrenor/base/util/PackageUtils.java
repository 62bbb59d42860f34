/*
 * Reports whether a package is installed: getPackageInfo throws for an unknown name, and that or
 * any other exception gives false.
 */
package com.syrenor.base.util;

import android.content.Context;
import android.content.pm.PackageInfo;

public class PackageUtils {

	/**
	 * Detect whether installed pkgName packet
	 */
	public static boolean isPackageInstalled(Context context, String pkgName) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
			return packageInfo != null;
		} catch (Exception e) {
		}
		return false;
	}
	
}
