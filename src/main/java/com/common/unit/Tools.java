/*
 * Holds process-wide static settings for an app id and a Google channel flag, and adds two
 * helpers: a debug-only device check and a drawable tint wrapper. The GoogleControl views and
 * FirebaseHelper read the channel flag. The views read it when they are built and again on every
 * draw, touch or visibility call, so it should be set before layouts are inflated.
 */
package com.common.unit;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import androidx.core.graphics.drawable.DrawableCompat;

import java.io.File;

/** @noinspection unused*/
public class Tools extends com.badlogic.utils.Tools {

    private static String app_id = "";
    /**
     * Stays false until setGoogleVersion is called, so by default every GoogleControl view behaves
     * as its normal base class.
     */
    private static boolean google_channel = false;
    public static void setAppId(String _id){
        app_id = _id;
    }
    public static String getAppId(){
        return app_id;
    }
    public static void setGoogleVersion(boolean channel){
        google_channel = channel;
    }
    public static boolean isGoogleVersion(){
        return google_channel;
    }

    /**
     * Returns true only when an Application exists, the APK is debuggable and the named file
     * exists under external storage; an exception during the file check is printed and the result
     * is false.
     */
    public static boolean isMyPhone(){
        if(getApplication() == null){
            return false;
        }
        boolean isDebug = isApkDebugable(getApplication().getBaseContext());
        if(isDebug){
            try {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/11/lib.yuv");
                if(file.exists()){
                    return true;
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
        return false;
    }

    /**
     * The tint is set on the wrapped drawable, so callers must use the returned object rather than
     * the one they passed in.
     */
    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }
}
