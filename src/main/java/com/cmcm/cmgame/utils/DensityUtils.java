/*
 * Converts dp to px and reads the device's Android ID, which comes back as an empty string when
 * null.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;
import android.provider.Settings;

public class DensityUtils {
    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 gives 4.5 + 0.5 = 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
