/*
 * Computes MD5 hashes of strings, byte arrays and files as lowercase hexadecimal strings. The
 * three digest overloads share one lazily created MessageDigest. They are synchronized on the
 * class, so two calls cannot reset or feed it at the same time. getFileMD5String uses its own
 * instance and is not synchronized.
 */
package us.zaltemex.common.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    /**
     * Shared by the synchronized digest overloads; created on first use and reset before each
     * hash. getFileMD5String declares a local of the same name that shadows it.
     */
    private static MessageDigest md;

    /**
     * 获取指定字符的MD5值
     *
     * @param message
     * @return
     */
    public synchronized static String digest(String message) {
        if (message == null) {
            return null;
        }

        // getBytes uses the platform default charset, so the hash of non-ASCII text depends on
        // that charset. Null input returns null, not "".
        byte[] digestor = message.getBytes();
        return digest(digestor);
    }

    /**
     * 通过byte字节流产生md5
     *
     * @param byteBuffer
     * @return
     */
    public synchronized static String digest(byte[] byteBuffer) {

        try {
            if (md == null) {
                md = MessageDigest.getInstance("MD5");
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }

        // If the MD5 lookup failed, md stays null and the method returns "".
        if (md != null) {
            md.reset();
            md.update(byteBuffer);

            byte[] digest = md.digest();

            StringBuffer hexString = new StringBuffer("");
            int i = 0;

            for (i = 0; i < digest.length; i++) {
                int v = digest[i];

                // Java bytes are signed, and adding 256 maps -1 to 255, so toHexString gives "ff"
                // instead of "ffffffff".
                if (v < 0) {
                    v = v + 256;
                }

                // Pads small values so each byte takes two characters: 10 becomes "0a". The result
                // is therefore 32 characters for MD5's 16 bytes.
                if (v < 16) {
                    hexString.append("0");
                }

                hexString.append(Integer.toHexString(v));
            }

            return hexString.toString();
        } else {
            return "";
        }
    }

    /**
     * 获取指定文件的MD5值
     *
     * @param file
     * @return
     */
    public synchronized static String digest(File file) {
        // A null or missing file yields "". A failed MD5 lookup yields null, and any read error
        // yields "".
        if ((file == null) || (!file.exists())) {
            return "";
        }

        FileInputStream fis = null;
        try {
            if (md == null) {
                md = MessageDigest.getInstance("MD5");
            }
        } catch (Exception localException) {
        }
        try {
            if (md == null) {
                return null;
            }
            md.reset();

            fis = new FileInputStream(file);

            // Reads in 1024-byte chunks. Only the len bytes actually read are fed in, so a short
            // final chunk does not hash leftover buffer contents.
            byte[] buffer = new byte[1024];

            int len;
            while ((len = fis.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }

            // The stream is closed again in finally, and closing an already closed stream has no
            // effect.
            fis.close();

            byte[] digest = md.digest();

            StringBuffer hexString = new StringBuffer("");
            int i = 0;

            for (i = 0; i < digest.length; i++) {
                int v = digest[i];

                if (v < 0) {
                    v = v + 256;
                }

                if (v < 16) {
                    hexString.append("0");
                }

                hexString.append(Integer.toHexString(v));
            }

            return hexString.toString();
        } catch (Exception localException1) {
            return "";
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 由文件路径获取md5
     *
     * @param path
     * @return
     */
    public static String getFileMD5String(String path) {
        // Unlike digest(File), errors here are printed and null is returned.
        BigInteger bi = null;
        try {
            byte[] buffer = new byte[8192];
            int len;
            MessageDigest md = MessageDigest.getInstance("MD5");
            File f = new File(path);
            FileInputStream fis = new FileInputStream(f);
            while ((len = fis.read(buffer)) != -1) {
                md.update(buffer, 0, len);
            }
            fis.close();
            byte[] b = md.digest();
            // Signum 1 treats the bytes as a positive number. toString(16) then drops leading
            // zeros, so a digest starting with byte 0x0a gives 31 characters instead of the 32
            // that digest produces.
            bi = new BigInteger(1, b);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (bi != null) {
            return bi.toString(16);
        }
        return null;

    }
}
