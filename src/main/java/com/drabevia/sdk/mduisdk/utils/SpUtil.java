/*
 * Typed helpers over private SharedPreferences files. A write chooses the editor method from the
 * value's runtime type. A read returns the default when the key is missing or holds a value of
 * another type.
 */
package com.drabevia.sdk.mduisdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

// 偏好设置读写
public class SpUtil {
    private static SharedPreferences sp(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String name, String key, Object value) {
        SharedPreferences.Editor editor = sp(context, name).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any other type, Float and null included, is stored as its String.valueOf text, so a
            // null value becomes "null".
            editor.putString(key, String.valueOf(value));
        }
        // apply updates memory at once and writes to disk in the background.
        editor.apply();
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(Context context, String name, String key, T defValue) {
        SharedPreferences sp = sp(context, name);
        Object v = sp.getAll().get(key);
        // Example: if a key was stored as a String and is read with an Integer default, the
        // default comes back and the cast never throws.
        if (v == null || (defValue != null && !defValue.getClass().isInstance(v))) {
            return defValue;
        }
        return (T) v;
    }

    public static String getString(Context context, String name, String key, String defValue) {
        return get(context, name, key, defValue);
    }

    public static int getInt(Context context, String name, String key, int defValue) {
        return get(context, name, key, defValue);
    }
}
