/*
 * Static AES/ECB/PKCS5 helpers that return null rather than throw on a bad key, bad input or a
 * cipher failure. The string "body" methods use Base64 without line wraps and key on the first 16
 * characters of the secret. The byte and Cipher methods key on the first 24 characters, and md5
 * returns a lowercase hex digest.
 */
package co.mellevel.lib.strongswan;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {

    /**
     * Empty body, invalid Base64, a secret shorter than 16 characters, or a decrypt failure such
     * as a wrong key or bad padding each give null; the plaintext is read as UTF-8.
     */
    public static String decryptBody(Context context, String body, String secret) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        byte[] bodyBytes;
        try {
            bodyBytes = Base64.decode(body, Base64.NO_WRAP);
        } catch (IllegalArgumentException error) {
            return null;
        }
        if (bodyBytes == null || TextUtils.isEmpty(secret) || secret.length() < 16) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // Only the first 16 characters count; with single-byte characters that is a 16-byte
            // AES-128 key, and any further characters of the secret are ignored.
            SecretKey secretKey = new SecretKeySpec(secret.substring(0, 16).getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] destrBuffer = cipher.doFinal(bodyBytes);
            if (destrBuffer != null) {
                return new String(destrBuffer, "UTF-8");
            }
        } catch (Exception error) {
        }
        return null;
    }

    /**
     * A null body is not checked and raises NullPointerException from getBytes; a short secret or
     * a cipher failure gives null.
     */
    public static String encryptBody(String body, String secret) {
        byte[] bodyBytes;
        try {
            bodyBytes = body.getBytes("UTF-8");
        } catch (UnsupportedEncodingException error) {
            return null;
        }
        if (TextUtils.isEmpty(secret) || secret.length() < 16) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKey secretKey = new SecretKeySpec(secret.substring(0, 16).getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            byte[] encrText = cipher.doFinal(bodyBytes);
            return Base64.encodeToString(encrText, Base64.NO_WRAP);
        } catch (Exception error) {
        }
        return null;
    }

    /**
     * Each digest byte is masked to 0..255 and padded to two hex digits (0x0A becomes "0a"), so
     * the 16-byte MD5 gives 32 characters; the text is encoded with the platform default charset.
     */
    public static String md5(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(text.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException ignore) {
        }
        return null;
    }

    /**
     * Keys on the first 24 characters, which with single-byte characters form a 24-byte AES-192
     * key; inputs shorter than that give null.
     */
    public static byte[] encryptPlainText(byte[] plainBytes, String raw) {
        if (plainBytes == null || TextUtils.isEmpty(raw) || raw.length() < 24) {
            return null;
        }

        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKey secretKey = new SecretKeySpec(raw.substring(0, 24).getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher.doFinal(plainBytes);
        } catch (Exception ignore) {
        }

        return null;
    }

    /**
     * Returns a Cipher already set up for encryption, so callers can stream a file through it; any
     * Throwable during setup gives null.
     */
    public static Cipher getEncryptFileCipher(String raw) {
        if (TextUtils.isEmpty(raw) || raw.length() < 24) {
            return null;
        }

        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKey secretKey = new SecretKeySpec(raw.substring(0, 24).getBytes(), "AES");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            return cipher;
        } catch (Throwable ignore) {
        }

        return null;
    }

    /**
     * The decrypting counterpart of getEncryptFileCipher, keyed on the same first 24 characters.
     */
    public static Cipher getDecryptFileCipher(String raw) {
        if (TextUtils.isEmpty(raw) || raw.length() < 24) {
            return null;
        }

        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKey secretKey = new SecretKeySpec(raw.substring(0, 24).getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return cipher;
        } catch (Throwable ignore) {
        }

        return null;
    }

    /**
     * Inverse of encryptPlainText with the same 24-character key rule; wrong keys or bad padding
     * give null.
     */
    public static byte[] decryptText(byte[] cipherBytes, String raw) {
        if (cipherBytes == null || TextUtils.isEmpty(raw) || raw.length() < 24) {
            return null;
        }

        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKey secretKey = new SecretKeySpec(raw.substring(0, 24).getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            return cipher.doFinal(cipherBytes);
        } catch (Exception ignore) {
        }

        return null;
    }

    /**
     * Same steps and failure cases as decryptBody, but returns the raw decrypted bytes without
     * decoding them as UTF-8.
     */
    public static byte[] decryptBodyToBytes(String body, String secret) {
        if (TextUtils.isEmpty(body)) {
            return null;
        }
        byte[] bodyBytes;
        try {
            bodyBytes = Base64.decode(body, Base64.NO_WRAP);
        } catch (IllegalArgumentException error) {
            return null;
        }
        if (bodyBytes == null || TextUtils.isEmpty(secret) || secret.length() < 16) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            SecretKey secretKey = new SecretKeySpec(secret.substring(0, 16).getBytes(), "AES");
            cipher.init(Cipher.DECRYPT_MODE, secretKey);
            byte[] destrBuffer = cipher.doFinal(bodyBytes);
            if (destrBuffer != null) {
                return destrBuffer;
            }
        } catch (Exception error) {
        }
        return null;
    }
}
