/*
 * Reads and writes strings in one private preferences file, leto_prefs.
 */
package com.vallavan.lib.leto.utils;

import android.content.Context;

public class SharePreferencesUtil {
    private static final String PREFS = "leto_prefs";

    public static void saveString(Context context, String key, String value) {
        // apply writes to disk in the background, but the new value is visible to the next
        // getString at once.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, defValue);
    }
}
