/*
 * Reads the installed app's versionName through the package manager.
 */
package com.util;

import android.content.Context;
import android.util.Log;

public class CommonUtil {

    /**
     * The installed versionName, or "" when it can't be read.
     */
    public static String getAppVersionName(Context context) {
        // Any exception, including a missing package, is logged and becomes the empty string, so
        // callers never see it thrown.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            Log.e("Unity", "getAppVersionName " + e);
            return "";
        }
    }
}
