/*
 * Reads query values from command URIs and turns cpa and bcpa item clicks into app launches,
 * download links or a web task page. currentPkg is the only state: it decides whether a cpa click
 * stores fresh timing info, and both click handlers and reset share it.
 */
package com.drabevia.sdk.mduisdk.cpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.drabevia.sdk.mduisdk.AppInfoBean;
import com.drabevia.sdk.mduisdk.AsoWebViewActivity;
import com.drabevia.sdk.mduisdk.ShouGuanTaskHelper;
import com.drabevia.sdk.mduisdk.utils.AppUtil;

// mdtec:// 命令的参数读取和 cpa 任务点击
public class UrlParamParser {
    private final Context context;
    private String currentPkg;

    public UrlParamParser(Context context) {
        this.context = context;
    }

    /**
     * A missing parameter gives an empty string, and so does any exception from the lookup, such
     * as on an opaque URI. Callers therefore never see null.
     */
    public String getParam(Uri uri, String name) {
        try {
            String v = uri.getQueryParameter(name);
            return v == null ? "" : v;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * An absent or non-numeric value gives 0; for example, duration=30 gives 30, while
     * duration=abc or a missing key gives 0.
     */
    private int duration(Uri uri) {
        try {
            return Integer.parseInt(getParam(uri, "duration"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // cpa：已安装则打开应用并开始计时(重复点同一应用不重新计时)，未安装则打开下载地址
    public void handleCpaItemClick(Uri uri) {
        String pkg = getParam(uri, "packageName");
        // An empty package name counts as not installed, so the download link is tried instead.
        if (AppUtil.isInstalled(context, pkg)) {
            if (!pkg.equals(currentPkg)) {
                currentPkg = pkg;
                ShouGuanTaskHelper.setAppInfo(new AppInfoBean("cpa", pkg, getParam(uri, "adid"), duration(uri)));
            }
            AppUtil.openApp(context, pkg);
        } else if (!TextUtils.isEmpty(getParam(uri, "download_link"))) {
            AppUtil.openLink(context, getParam(uri, "download_link"));
        }
    }

    // bcpa：在应用商店搜索类任务页中体验，计时同 cpa
    public void handleBcpaItemClick(Activity activity, Uri uri) {
        // This also overwrites currentPkg, so a later cpa click on the same package keeps this aso
        // entry instead of replacing it.
        currentPkg = getParam(uri, "packageName");
        ShouGuanTaskHelper.setAppInfo(new AppInfoBean("aso", currentPkg, getParam(uri, "adid"), duration(uri)));
        Intent intent = new Intent(activity, AsoWebViewActivity.class);
        intent.putExtra("TITLE", getParam(uri, "title"));
        intent.putExtra("URL", getParam(uri, "pageUrl"));
        activity.startActivity(intent);
    }

    /**
     * Once currentPkg is cleared, the next cpa click on any package stores fresh timing info.
     */
    public void reset() {
        currentPkg = null;
    }
}
