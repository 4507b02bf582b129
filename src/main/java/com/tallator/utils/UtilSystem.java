/*
 * Static helpers, several of which act through Unity's current activity. They open a settings
 * page, share or copy text, and launch the CM game, Leto game center or web view screens. Others
 * read application meta-data from the manifest or check the SDK level. The activity launchers and
 * the clipboard copy post their work with runOnUiThread, so it runs after the call returns.
 * openSystemSetting and share start activities directly on the calling thread.
 */
package com.tallator.utils;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.tallator.cmgame.CMGameActivity;
import com.tallator.letogame.LetoGame;
import com.unity3d.player.UnityPlayer;
import com.util.view.WebViewActivity;

public class UtilSystem {

    /**
     * 打开系统设置中指定类名的页面
     *
     * @param settingClassName
     */
    public static void openSystemSetting(String settingClassName) {
        // The action given here is overwritten by setAction below. The explicit
        // com.android.settings component alone selects the page to open.
        Intent intent = new Intent("/");
        ComponentName cn = new ComponentName("com.android.settings", settingClassName);
        intent.setComponent(cn);
        intent.setAction("android.intent.action.VIEW");
        UnityPlayer.currentActivity.startActivityForResult(intent, 0);
    }
    /**
     * 判断是否大于某个API
     *
     * @param miniAPI
     * @return
     */
    public static boolean isBiggerSysApi(int miniAPI) {
        Log.i("Unity", "SDK_INT:" + Build.VERSION.SDK_INT + "-MINIAPI:" + miniAPI);
        // The check is inclusive: SDK_INT 21 with miniAPI 21 returns true.
        if (Build.VERSION.SDK_INT >= miniAPI)
            return true;
        else
            return false;
    }
    /**
     * 分享文字
     *
     * @param text
     */
    public static void share(String text) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, text);
        UnityPlayer.currentActivity.startActivity(Intent.createChooser(shareIntent, "分享"));
    }

    /**
     * 获取AndroidManifest.xml中application的meta-data字符串值
     * @param name
     * @return
     */
    public static String getApplicationMetaData(Application mainApplication, String name) {
        // Returned unchanged when the lookup throws before assigning, for example when the
        // application has no meta-data bundle.
        String meta = "";
        try {
            ApplicationInfo appInfo = mainApplication.getPackageManager()
                    .getApplicationInfo(mainApplication.getPackageName(),
                            PackageManager.GET_META_DATA);
            meta = appInfo.metaData.getString(name);
            // If the key is absent, getString has already stored null, so trim throws and the
            // method returns null rather than "".
            meta=meta.trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("Unity", "meta:" + name + " value:" + meta);
        return meta;
    }

    /**
     * 获取AndroidManifest.xml中application的meta-data布尔值
     * @param name
     * @return
     */
    public static boolean getApplicationMetaBoolean(Application mainApplication, String name) {
        // Absent keys give false, both through getBoolean's default and when the lookup throws.
        boolean meta=false;
        try {
            ApplicationInfo appInfo = mainApplication.getPackageManager()
                    .getApplicationInfo(mainApplication.getPackageName(),
                            PackageManager.GET_META_DATA);
            meta = appInfo.metaData.getBoolean(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("Unity", "meta:" + name + " value:" + (meta?"true":"false"));
        return meta;
    }


    public static int getApplicationMeataInt(Application mainApplication, String name) {
        // Stays -1 only when the lookup throws. A key missing from an existing bundle gives
        // getInt's default of 0, which LetoGame treats as not configured.
        int meta=-1;
        try {
            ApplicationInfo appInfo = mainApplication.getPackageManager()
                    .getApplicationInfo(mainApplication.getPackageName(),
                            PackageManager.GET_META_DATA);
            meta = appInfo.metaData.getInt(name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.i("Unity", "meta:" + name + " value:" +meta);
        return meta;
    }

    public static void startCMGameActivity() {
        // The Intent is built inside the Runnable, so it uses whichever activity is current when
        // the UI thread runs it.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                Intent intent =new Intent(UnityPlayer.currentActivity, CMGameActivity.class);
                UnityPlayer.currentActivity.startActivity(intent);
            }
        });

    }

    public static void startLetoGameCenter() {
        // Instance is the LetoGame that MainApplication creates at start.
        LetoGame.Instance.showGameCenter();
    }
    public static void startWebView(final String url) {
        // url is final so the anonymous Runnable can capture it. It is passed to WebViewActivity
        // under the "url" extra key.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {

                Intent intent =new Intent(UnityPlayer.currentActivity, WebViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                intent.putExtras(bundle);
                UnityPlayer.currentActivity.startActivity(intent);
            }
        });
    }

    public static void copyText(final String content) {
        {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable()
            {
                public void run() {
                    // The clip always carries the fixed label "Label". The toast appears only
                    // after setPrimaryClip returns.
                    ClipboardManager clip = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    clip.setPrimaryClip(ClipData.newPlainText("Label", content));
                    TToast.showToast("复制成功");
                }
            });
        }
    }
}
