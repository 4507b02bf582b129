/*
 * Supplies a device identifier string that is never null, using an empty string when the secure
 * setting has no value.
 */
package com.drabevia.sdk.mduisdk.utils;

import android.content.Context;
import android.provider.Settings;

public class DeviceUtil {
    // 设备标识：无读取 IMEI 的权限，用 ANDROID_ID
    public static String getImei(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
