/*
 * Stores and reads single values in a private SharedPreferences file, with qme_data as the default
 * file. put chooses the editor method from the value's runtime type and falls back to toString for
 * other types. get chooses the getter from the default value's type, so a key must be read with a
 * default of the same type it was written with.
 */
package com.download.ytb.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {


    public static void put(Context context, String key, Object object) {

        put(context, "qme_data", key, object);
    }

    public static void put(Context context, String fileName, String key, Object object) {
        // A null value is ignored; the key is not removed.
        if (context == null || object == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Other objects are stored in string form and can only be read back through a String
            // default, not as their original type.
            editor.putString(key, object.toString());
        }
        editor.apply();
        editor.commit();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        return get(context, "qme_data", key, defaultObject);
    }

    public static Object get(Context context, String fileName, String key, Object defaultObject) {
        // defVal is returned only for a null context or a missing preferences object. A null
        // default, or one of an unsupported type, makes the method return null.
        Object defVal = null;
        if (defaultObject instanceof String) {
            defVal = (String) defaultObject;
        } else if (defaultObject instanceof Integer) {
            defVal = (Integer) defaultObject;
        } else if (defaultObject instanceof Boolean) {
            defVal = (Boolean) defaultObject;
        } else if (defaultObject instanceof Float) {
            defVal = (Float) defaultObject;
        } else if (defaultObject instanceof Long) {
            defVal = (Long) defaultObject;
        }

        if (context == null)
            return defVal;

        SharedPreferences exRestoreData = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);


        if (exRestoreData == null)
            return defVal;

        Object result = null;
        // If the default's type differs from the stored value's type, SharedPreferences throws
        // ClassCastException; for example, an Integer default on a key written as a String.
        if (defaultObject instanceof String) {
            result = exRestoreData.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            result = exRestoreData.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            result = exRestoreData.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            result = exRestoreData.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            result = exRestoreData.getLong(key, (Long) defaultObject);
        }
        return result;
    }
}
