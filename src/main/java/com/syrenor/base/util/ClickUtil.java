/*
 * Treats a click as fast when it arrives within 200 ms of the last click that was not fast.
 */
package com.syrenor.base.util;

public class ClickUtil {
	private static long mOldClickTime;

	public static boolean isFastClick() {
		long time = System.currentTimeMillis();
		long diff = time - mOldClickTime;
		if (diff > 0 && diff <= 200) {
			return true;
		}
		mOldClickTime = time;
		return false;
	}
}
