/*
 * Reads the app's channel id from the manifest meta-data.
 */
package com.pelnefen.game.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class BaseAppUtil {

    /** 渠道号: the MGC_APPID meta-data, or "" without it. */
    public static String getChannelID(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("MGC_APPID") != null) {
                // String.valueOf also covers meta-data the platform parsed as a number, such as an
                // all-digit app id.
                return String.valueOf(info.metaData.get("MGC_APPID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A failed package lookup also ends here, after its stack trace is printed.
        return "";
    }
}
