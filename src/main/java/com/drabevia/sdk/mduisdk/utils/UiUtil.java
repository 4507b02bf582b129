/*
 * Window styling applied to a single activity.
 */
package com.drabevia.sdk.mduisdk.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Window;

import com.drabevia.sdk.mduisdk.R;

public class UiUtil {
    // 页面无系统标题栏，状态栏与标题栏同色
    public static void applyStyle(Activity activity) {
        // This must run before setContentView, or the window feature request throws.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.mdtec_title_bg));
        }
    }
}
