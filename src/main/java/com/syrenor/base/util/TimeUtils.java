/*
 * Groups timestamps by calendar day in the default time zone and labels them for the download
 * list. Each timestamp is reduced to the midnight that starts its day, so only the date matters.
 */
package com.syrenor.base.util;

import com.syrenor.spn.BrowserUtil;

import java.util.Calendar;

public class TimeUtils {

	public static long getMinTimeMillisOfDay(long timeMillis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timeMillis);
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTimeInMillis();
	}

	/** Two days gap **/
	public static long getDayDifFromTimeMillis(long timeMillis1, long timeMillis2) {
		// Integer division by 86,400,000 ms turns the midnight difference into days; a later first
		// argument gives a positive count.
		return (getMinTimeMillisOfDay(timeMillis1)
			- getMinTimeMillisOfDay(timeMillis2)) / (24 * 60 * 60 * 1000);
	}


	/** according to the date string
	 * Return "Today", "Yesterday", otherwise the download stamp description.
	 */
	public static String getDownloadHeader(long timeMillis) {
		// A gap of 0 means today and -1 means yesterday; for example, 23:00 yesterday against
		// 01:00 now gives midnights one day apart, so -1. All other days, including future ones,
		// are described by BrowserUtil.
		long gap = getDayDifFromTimeMillis(timeMillis, System.currentTimeMillis());
		if (gap == 0) {
			return "Today";
		}
		if (gap == -1) {
			return "Yesterday";
		}

		return BrowserUtil.INSTANCE.getDownloadStampDescription(timeMillis);
	}
}
