/*
 * The user id and token both live in the private "leto_login" preferences file and share one path
 * that creates and saves a value on first read.
 */
package com.pelnefen.game.base.login;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The game-centre user. Without a login a guest id and token are made once and kept.
 */
public class LoginManager {
    private static final String PREFS = "leto_login";

    public static String getUserId(Context context) {
        return getOrCreate(context, "user_id", "guest_");
    }

    public static String getUserToken(Context context) {
        return getOrCreate(context, "user_token", "");
    }

    private static String getOrCreate(Context context, String key, String prefix) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String value = sp.getString(key, null);
        if (value == null) {
            // Example: the id is "guest_" plus the first 12 hex digits of a UUID with its dashes
            // removed. The token has no prefix, so it is just 12 hex digits.
            value = prefix + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
            // Saved asynchronously, but later reads in the same process already see the value.
            sp.edit().putString(key, value).apply();
        }
        return value;
    }
}
