/*
 * Stores SDK settings in the private cmgame_sdk SharedPreferences of the application context, and
 * passes game ad events to the host's ad callback. Until CmGameSdk has an application, reads
 * return the default and writes are dropped.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.IGameAdCallback;

/**
 * SDK 的配置，存在 SharedPreferences 中；key 为 prefix + key
 */
public class SpUtils {
    private static final String SP_NAME = "cmgame_sdk";

    private static SharedPreferences sp() {
        Context context = AppUtils.getContext();
        return context == null ? null : context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getConfigValue(String prefix, String key, T defValue, Class<T> type) {
        SharedPreferences sp = sp();
        String name = prefix + key;
        // Because contains is checked first, an absent key returns defValue as given and skips the
        // typed getters below.
        if (sp == null || !sp.contains(name)) {
            return defValue;
        }
        if (type == Boolean.class || type == boolean.class) {
            return (T) Boolean.valueOf(sp.getBoolean(name, (Boolean) defValue));
        } else if (type == Integer.class || type == int.class) {
            return (T) Integer.valueOf(sp.getInt(name, (Integer) defValue));
        } else if (type == Long.class || type == long.class) {
            return (T) Long.valueOf(sp.getLong(name, (Long) defValue));
        }
        // Any other type is read as a String. SharedPreferences throws ClassCastException when the
        // stored value was written as a different type.
        return (T) sp.getString(name, (String) defValue);
    }

    public static void putValue(String prefix, String key, Object value) {
        SharedPreferences sp = sp();
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        String name = prefix + key;
        if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(name, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(name, (Long) value);
        } else {
            // Types other than Boolean, Integer and Long, such as Float, are stored as their
            // String form. A null value removes the key.
            editor.putString(name, value == null ? null : String.valueOf(value));
        }
        // apply writes to disk in the background, but reads that follow already see the new value
        // in memory.
        editor.apply();
    }

    /**
     * 把游戏的广告事件（adType 13 信息流、14 模板信息流；action 1 展示、2 点击）告诉宿主
     */
    public static void recordAdAction(String gameId, int adType, int adAction) {
        IGameAdCallback callback = CmGameSdk.getGameAdCallback();
        // With no callback registered, the event is dropped.
        if (callback != null) {
            callback.onGameAdAction(gameId, adType, adAction);
        }
    }
}
