/*
 * Stores and reads typed values in SharedPreferences files, using "down_data" when no file name is
 * given. put picks the editor method by the value's runtime type, and get picks the reader by the
 * default's type. A value must therefore be read back with a default of the same type it was
 * written with.
 */
package us.zaltemex.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    /**
     * 保存数据
     *
     * @param context
     * @param key
     * @param value
     */

    public static void put(Context context, String key, Object value) {
        put(context, "down_data", key, value);
    }

    /**
     * 保存数据到指定文件
     *
     * @param context
     * @param key
     * @param value
     */

    public static void put(Context context, String fileName, String key, Object value) {
        // A null context or value writes nothing, so this method cannot remove a key.
        if (context == null || value == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Other types, such as Double, are stored as their toString text, so they come back
            // only through a String default.
            editor.putString(key, value.toString());
        }
        editor.apply();
        // commit writes synchronously and blocks the calling thread until the file is written.
        editor.commit();
    }


    public static Object get(Context context, String key, Object defaultObject) {
        return get(context, "down_data", key, defaultObject);
    }

    public static Object get(Context context, String fileName, String key, Object defaultObject) {
        // valueRt holds the default, or null for an unsupported default type. It is returned when
        // no context or preferences are available.
        Object valueRt = null;
        if (defaultObject instanceof String) {
            valueRt = (String) defaultObject;
        } else if (defaultObject instanceof Integer) {
            valueRt = (Integer) defaultObject;
        } else if (defaultObject instanceof Boolean) {
            valueRt = (Boolean) defaultObject;
        } else if (defaultObject instanceof Float) {
            valueRt = (Float) defaultObject;
        } else if (defaultObject instanceof Long) {
            valueRt = (Long) defaultObject;
        }

        if (context == null) {
            return valueRt;
        }

        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);

        if (sp == null) {
            return valueRt;
        }
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }

        // A null default, or one of another type such as Double, returns null without reading any
        // key.
        return null;
    }
}
