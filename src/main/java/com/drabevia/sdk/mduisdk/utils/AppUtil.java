/*
 * Wraps PackageManager, intent and usage-stats calls: installing a downloaded APK, checking and
 * launching apps, opening links, and reading which app is in the foreground. Every launch adds
 * FLAG_ACTIVITY_NEW_TASK, so any Context, not only an Activity, can start it. getTopAppInfo relies
 * on the usage-access grant that hasUsagePermission checks.
 */
package com.drabevia.sdk.mduisdk.utils;

import android.app.AppOpsManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;

public class AppUtil {
    /**
     * FileProvider.getUriForFile needs this to match an authority the host declares. The package
     * prefix keeps it distinct between host apps.
     */
    public static String fileAuthority(Context context) {
        return context.getPackageName() + ".mdtec.fileprovider";
    }

    public static void installApk(Context context, String path) {
        File file = new File(path);
        // A missing file is only logged, and no installer is started.
        if (!file.exists()) {
            LogUtil.d("AppUtil", "installApk no file:" + path);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, fileAuthority(context), file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isInstalled(Context context, String pkg) {
        // An empty or null name returns false before PackageManager is asked.
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void openApp(Context context, String pkg) {
        // A package with no launcher activity gives a null intent, and then nothing is started.
        Intent intent = TextUtils.isEmpty(pkg) ? null : context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            LogUtil.d("AppUtil", "openApp no launcher:" + pkg);
            return;
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void openLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Failures, such as no app handling the URL, are logged instead of thrown.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.d("AppUtil", "openLink:" + e);
        }
    }

    // 系统有“查看使用情况”设置页
    public static boolean supportsUsageStats(Context context) {
        // True when at least one activity resolves the usage-access settings action.
        return !context.getPackageManager().queryIntentActivities(
                new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean hasUsagePermission(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts; a default or ignored mode reads as no permission.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    // 前台应用的 {包名, Activity 类名}，取最近一分钟内最后一次切到前台的事件
    public static String[] getTopAppInfo(Context context) {
        String[] info = {"", ""};
        UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        UsageEvents events = usm.queryEvents(now - 60 * 1000, now);
        UsageEvents.Event event = new UsageEvents.Event();
        // Each foreground event overwrites info, so the last one in the 60,000 ms window wins.
        // With none, both entries stay empty, and a null class name is stored as empty.
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                info[0] = event.getPackageName();
                info[1] = event.getClassName() == null ? "" : event.getClassName();
            }
        }
        return info;
    }
}
