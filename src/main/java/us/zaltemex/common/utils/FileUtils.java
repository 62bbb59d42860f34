/*
 * Reads text assets into one string. getFromAssets and getConfigFromAssets join lines with no
 * separator, while getConfigFromAssetsWithNewLine puts a newline after each line. The two config
 * readers trim the result and return an empty string after an I/O error.
 */
package us.zaltemex.common.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class FileUtils {
    public static String getFromAssets(Context context, String fileName) {
        String result = "";
        try {
            // The default charset decodes the asset, and line breaks are dropped, so "a\nb"
            // becomes "ab". Catching Exception means a missing asset gives "".
            InputStreamReader inputReader = new InputStreamReader(context.getAssets().open(fileName));
            BufferedReader bufReader = new BufferedReader(inputReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                result += line;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getConfigFromAssets(Context context, String mAssetFileName) {
        String result = "";
        StringBuilder buf = new StringBuilder();
        AssetManager assets = context.getAssets();
        // try-with-resources closes the reader whether reading succeeds or fails.
        try (BufferedReader is = new BufferedReader(new InputStreamReader(assets.open(mAssetFileName)))) {
            String str = null;
            while ((str = is.readLine()) != null) {
                buf.append(str);
            }

        } catch (IOException e) {
            e.printStackTrace();
            // Clears partial content, so a read that fails midway returns "" rather than a
            // truncated file.
            buf.delete(0, buf.length());
        }

        result = buf.toString().trim();

        return result;
    }

    public static String getConfigFromAssetsWithNewLine(Context context, String mAssetFileName) {
        String result = "";
        StringBuilder buf = new StringBuilder();
        AssetManager assets = context.getAssets();
        try (BufferedReader is = new BufferedReader(new InputStreamReader(assets.open(mAssetFileName)))) {
            String str = null;
            while ((str = is.readLine()) != null) {
                buf.append(str);
                // The later trim removes the final newline and any leading or trailing blank
                // lines, so "a\nb\n" becomes "a\nb".
                buf.append("\n");
            }

        } catch (IOException e) {
            e.printStackTrace();
            buf.delete(0, buf.length());
        }

        result = buf.toString().trim();

        return result;
    }
}
