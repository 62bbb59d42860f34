package com.download.ytb.utils;

import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class MD5Util {

    /** The MD5 of the text's UTF-8 bytes as 32 lower-case hex digits; "" if it cannot be made. */
    public static String md5LowerCase(String text) {
        // Any failure, including null text, is caught and gives "".
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")));
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** HMAC-SHA256 of data under key (both UTF-8); null if it cannot be made. */
    public static byte[] hmacSHA256Signature(String key, String data) {
        // Any failure, including a null key or data, gives null, so callers must check for it.
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
            return mac.doFinal(data.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The mask is needed because >> sign-extends. Example: (byte) 0xAB >> 4 is -6, and &
            // 0xf makes it 10, written as "a". So the byte gives "ab".
            builder.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return builder.toString();
    }
}
