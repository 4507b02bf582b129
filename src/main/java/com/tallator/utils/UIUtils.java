/*
 * Divides the display's pixel sizes by its density to get dp.
 */
package com.tallator.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes in dp, for the express (template) ad sizes.
 */
public class UIUtils {

    public static float getScreenWidthDp(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Example: 1080 pixels at density 3.0 give 360 dp.
        return dm.widthPixels / dm.density;
    }

    //屏幕高度(dp)
    public static float getHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels / dm.density;
    }
}
