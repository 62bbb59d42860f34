/*
 * Static helpers for pixel conversion, rounded drawables, permissions, notch and screen queries,
 * network state and reading files, plus a process-wide Application reference that setApplication
 * stores and the no-argument isApkDebugable reads.
 */
package com.badlogic.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Shared static helpers; com.common.unit.Tools extends it. The Application hands in itself with
 * setApplication at start.
 */
public class Tools {

    /**
     * Set by isApkDebugable, so it holds the last answer.
     */
    public static boolean isDebugable = false;
    /**
     * Null until setApplication is called; meanwhile the no-argument isApkDebugable answers false.
     */
    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static boolean isApkDebugable() {
        return application != null && isApkDebugable(application);
    }

    public static boolean isApkDebugable(Context context) {
        // Tests the FLAG_DEBUGGABLE bit of the app's flags and overwrites the public isDebugable
        // with the result on every call.
        isDebugable = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        return isDebugable;
    }

    public static int dip2px(Context context, int dp) {
        // Adding 0.5 before the cast rounds to nearest: 10 dp at density 2.75 is 27.5, plus 0.5
        // gives 28, where truncation alone would give 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String readStrById(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static Drawable getCornerDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadius(radius);
        return drawable;
    }

    public static Drawable getCornerDrawable(int fillColor, int radius, int strokeWidth, int strokeColor) {
        // The cast holds because the two-argument form always returns a new GradientDrawable; the
        // stroke is added on top of its fill and radius.
        GradientDrawable drawable = (GradientDrawable) getCornerDrawable(fillColor, radius);
        drawable.setStroke(strokeWidth, strokeColor);
        return drawable;
    }

    /**
     * A drawable of its own, whose state is not shared with other users of the resource.
     */
    public static Drawable getDrawableByNew(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId).mutate();
    }

    public static Drawable getDrawableBgCompat(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static boolean checkPermissionGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean hasNotchInScreen(Activity activity) {
        // Display cutouts are only reported from Android P on, so earlier versions always answer
        // false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        // Root insets are null until the decor view is attached, so a call made too early answers
        // false even on a notched screen.
        return insets != null && insets.getDisplayCutout() != null;
    }

    public static int getWidth(String text, Paint paint) {
        // The measured width is fractional; rounding up keeps the whole text: 12.2 becomes 13.
        return (int) Math.ceil(paint.measureText(text));
    }

    /**
     * The whole file as text, or null when it cannot be read.
     */
    public static String readFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length at the time of the call, and only the n
            // bytes actually read are decoded.
            byte[] data = new byte[(int) file.length()];
            int n = 0;
            while (n < data.length) {
                // A read may return fewer bytes than asked, so the loop keeps filling the rest of
                // the buffer until it is full or the stream ends with -1.
                int r = in.read(data, n, data.length - n);
                if (r < 0) {
                    break;
                }
                n += r;
            }
            return new String(data, 0, n, "UTF-8");
        } catch (Exception e) {
            // Any failure, a missing file included, is printed and turned into null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * {width, height} in pixels.
     */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // widthPixels and heightPixels follow the current orientation, so the two values swap when
        // the screen turns.
        return new int[]{metrics.widthPixels, metrics.heightPixels};
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A missing manager, no active network and a network that is not connected all count as
        // unavailable.
        return info != null && info.isConnected();
    }

    /**
     * One of Surface.ROTATION_0/90/180/270.
     */
    public static int getScreenRotationAngle(Context context) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The rotation of the default display relative to its natural orientation.
        return manager.getDefaultDisplay().getRotation();
    }

    public static Bitmap getBitmapFrom_sd(String path) {
        // Returns null when the file is missing or cannot be decoded as an image.
        return BitmapFactory.decodeFile(path);
    }
}
