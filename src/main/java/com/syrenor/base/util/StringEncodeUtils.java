/*
 * Re-decodes strings between GB2312, GBK, UTF-8 and ISO-8859-1, and guesses which of these
 * charsets can hold a given string without loss. Every conversion returns null instead of throwing
 * when a charset is unsupported or the conversion fails.
 */
package com.syrenor.base.util;

public class StringEncodeUtils {

	/**
	 * The array order is the priority getEncoding uses: the first charset that round-trips the
	 * string wins.
	 */
	private static String[] kEncodes = new String[] {
			"UTF-8",
			"GBK",
			"GB2312",
			"ISO-8859-1"
	};

	/**
	 * Dispatches on desc ignoring case and returns null for any other name. Each helper encodes
	 * str with desc and then decodes the bytes with its own charset; called from here, the two
	 * charsets are always the same.
	 */
	public static String encodeToRightType(String str, String desc) {

		if (desc.equalsIgnoreCase("GB2312")) {
			return encodeToGB2312(str, desc);
		} else if (desc.equalsIgnoreCase("ISO-8859-1")) {
			return encodeToISO88591(str, desc);
		} else if (desc.equalsIgnoreCase("UTF-8")) {
			return encodeToUTF8(str, desc);
		} else if (desc.equalsIgnoreCase("GBK")) {
			return encodeToGBK(str, desc);
		} else {
			return null;
		}
	}

	public static String encodeToGB2312(String str, String desc) {
		try {
			byte[] bytes = str.getBytes(desc);
			String tmp = new String(bytes, "GB2312");
			return tmp;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static String encodeToISO88591(String str, String desc) {
		try {
			byte[] bytes = str.getBytes(desc);
			String tmp = new String(bytes, "ISO-8859-1");
			return tmp;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static String encodeToUTF8(String str, String desc) {
		try {
			byte[] bytes = str.getBytes(desc);
			String tmp = new String(bytes, "UTF-8");
			return tmp;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	public static String encodeToGBK(String str, String desc) {
		try {
			byte[] bytes = str.getBytes(desc);
			String tmp = new String(bytes, "GBK");
			return tmp;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns originEnc when encoding and then decoding with it gives back an equal string.
	 * Characters the charset cannot represent are replaced during encoding, so the comparison
	 * fails, as with Chinese text under ISO-8859-1.
	 */
	private static String isStringEncodeWith(String str, String originEnc) {
		try {
			String targetStr = new String(str.getBytes(originEnc), originEnc);
			if (str.equals(targetStr)) {
				return originEnc;
			} else {
				return null;
			}

		} catch (Exception e) {
			return null;
		}

	}

	public static String getEncoding(String str) {
		for (String encode : kEncodes) {
			String enc = isStringEncodeWith(str, encode);
			if (enc != null) {
				return enc;
			}
		}
		return null;
	}

}
