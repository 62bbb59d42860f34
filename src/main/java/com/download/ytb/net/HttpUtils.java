package com.download.ytb.net;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class HttpUtils {

    /**
     * The request signature (sign_method SHA256, sign_version 1.0.0): SHA-256 over the parameters
     * sorted by name and joined as "k=v&k=v", followed by the mid, in lower-case hex.
     */
    public static String createSign(Map<String, String> params, String mid) {
        StringBuilder text = new StringBuilder();
        // TreeMap sorts keys case-sensitively, so uppercase comes before lowercase. A null key
        // throws, and a null value is written as "null". For {b=2, a=1} and mid "m", the hashed
        // text is "a=1&b=2m".
        for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            // mid is appended with no separator. A null mid adds nothing.
            text.append(mid == null ? "" : mid);
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps leading zeros, so the result is always 64 hex characters.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256.
            throw new IllegalStateException(e);
        }
    }
}
