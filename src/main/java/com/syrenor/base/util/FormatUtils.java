/*
 * Formats byte counts for display. formatFileSizePair steps up through the units, dividing by 1024
 * whenever the value exceeds 900, and the string overloads join its value and unit.
 * getSimpleSizeText is a shorter form with truncated decimals, and formatString inserts thousands
 * separators.
 */
package com.syrenor.base.util;

import android.util.Pair;

public class FormatUtils {

	public static String formatFileSize(long size){

		return formatFileSize(size, false);
	}

	public static String formatFileSize(long size, boolean useShortUnit){
		Pair<String, String> sizePair = formatFileSizePair(size, useShortUnit);
		return sizePair.first + sizePair.second;
	}

	/** format into a value/unit pair */
	public static Pair<String, String> formatFileSizePair(long size, boolean useShortUnit){
		String pattern = "%.2f";
		float s = (float)size;
		String m = "B";
		// The 900 threshold switches units early, so 950 bytes shows as 0.93 KB rather than 950 B.
		if(s > 900){
			s /= 1024;
			pattern = "%.2f";
			m = useShortUnit ? "K" : "KB";}
		if(s > 900){
			s /= 1024;
			pattern = "%.2f";
			m = useShortUnit ? "M" : "MB";}
		if(s > 900){
			s /= 1024;
			pattern = "%.2f";
			m = useShortUnit ? "G" : "GB";}
		if(s > 900){
			s /= 1024;
			pattern = "%.2f";
			m = useShortUnit ? "T" : "TB";}
		if(s > 900){
			s /= 1024;
			pattern = "%.2f";
			m = useShortUnit ? "P" : "PB";}
		// Short units drop decimals as the value grows: 1536 bytes gives "1.50KB" or "1.5K", and
		// 150000 bytes is 146.48, giving "146.48KB" or "146K". String.format uses the default
		// locale, so the decimal mark may be a comma.
		if(s < 1)
			pattern = "%.2f";
		else if(s < 100)
			pattern = useShortUnit ? "%.1f" : "%.2f";
		else
			pattern = useShortUnit ? "%.0f" : "%.2f";
		return new Pair<String, String>(String.format(pattern, s), m);
	}

	/** incomplete format, next to reduce the display characters
	 * e.g., GB/MB/KB /B display a decimal point after the one that cast int type directly GB/MB/KB/B, later illustrated a decimal point*/
	public static String getSimpleSizeText(long fileSize) {
		String ret = "";

		if (fileSize <= 0) {
			fileSize = 0;
			return "0B";
		}

		// Any positive size below 1024 shows as "1K". Below a mebibyte the count is shifted right
		// by 10, so 5000 gives "4K".
		if (fileSize < 1024) {
			return "1K";
		} else if (fileSize < 1024 * 1024) {
			return (fileSize >> 10) + "K";
		} else if (fileSize < 1024 * 1024 * 1024) {
			float num = (float) fileSize / (1024 * 1024);
			ret += num;
			if (ret.contains(".")) {
				// Keeps one digit after the point by cutting the float's text, so 1572864 bytes is
				// 1.5 and gives "1.5M". Gigabytes keep up to two digits.
				ret = ret.substring(0, ret.indexOf(".") + 2) + "M";
			}
		} else {
			float num = (float) fileSize / (1024 * 1024 * 1024);
			ret += num;
			if (ret.contains(".")) {
				int index = ret.indexOf(".") + 3;
				index = index < ret.length() ? index : ret.length();
				ret = ret.substring(0, index) + "G";
			}
		}

		return ret;
	}


	/** Do separated into thousands treatment */
	public static String formatString(String s){
		// Inserts a comma every three characters from the right, so "1234567" becomes "1,234,567".
		// Strings of three or fewer characters come back unchanged.
		int len = s.length();
		while (len > 3) {
			len -= 3;
			s = s.substring(0, len) + "," + s.substring(len);
		}
		return s;
	}

}
