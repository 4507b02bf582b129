// Stand-in for the ad service of com.tmsdk (not rebuilt): fills each ad position with the number of
// app ads asked for (download links on the MiDong platform host) and keeps every report it takes,
// in order, in reports ("action uniqueKey"). A report for an ad it never handed out fails.
package com.tmsdk.module.ad;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdManager {
    public static final List<String> reports = new ArrayList<>();
    private final Map<String, StyleAdEntity> handedOut = new HashMap<>();
    private int seq;
    private boolean ready;

    public void init() {
        ready = true;
    }

    public synchronized HashMap<AdConfig, List<StyleAdEntity>> getMultPositionAdByList(List<AdConfig> configs, long timeoutMs) {
        HashMap<AdConfig, List<StyleAdEntity>> map = new HashMap<>();
        if (!ready) {
            return map;
        }
        for (AdConfig config : configs) {
            List<StyleAdEntity> ads = new ArrayList<>();
            int num = config.getParams().getInt(AdConfig.AD_KEY.AD_NUM.name(), 1);
            for (int i = 0; i < num; i++) {
                int n = ++seq;
                StyleAdEntity ad = new StyleAdEntity();
                ad.mAdStyle = StyleAdEntity.AD_STYLE.TITLE_AD;
                ad.mAdType = StyleAdEntity.AD_TYPE.APP;
                ad.mUniqueKey = "ad" + n;
                ad.mStyleId = config.getBusiness().ordinal();
                ad.mPkgName = "com.standin.adapp" + n;
                ad.mMainTitle = "体验应用" + n;
                ad.mSubTitle = config.getBusiness() == AdConfig.BUSINESS.COIN_VIDEO_EXIT ? "看视频" : "下载体验";
                ad.mBtnText = "去体验";
                ad.mDownloadUrl = "https://ad.adplatform.example/apk/" + ad.mPkgName + ".apk";
                ad.mIconUrl = "https://ad.adplatform.example/icon/" + ad.mPkgName + ".png";
                ad.mJumpUrl = "";
                ad.mVideoUrl = "https://ad.adplatform.example/video/" + ad.mPkgName + ".mp4";
                handedOut.put(ad.mUniqueKey, ad);
                ads.add(ad);
            }
            map.put(config, ads);
        }
        return map;
    }

    private synchronized AdAppReportResult report(String action, StyleAdEntity ad) {
        AdAppReportResult result = new AdAppReportResult();
        result.action = action;
        result.uniqueKey = ad == null ? null : ad.mUniqueKey;
        result.errorCode = ad != null && handedOut.containsKey(ad.mUniqueKey) ? 0 : -1;
        result.time = System.currentTimeMillis();
        reports.add(action + " " + result.uniqueKey);
        Log.i("tmsdk.AdManager", action + " " + result.uniqueKey + " " + result.errorCode);
        return result;
    }

    public void onAdDisplay(StyleAdEntity ad) {
        report("onAdDisplay", ad);
    }

    public void onAdClick(StyleAdEntity ad) {
        report("onAdClick", ad);
    }

    public AdAppReportResult onAdAppDownloadStart(StyleAdEntity ad) {
        return report("onAdAppDownloadStart", ad);
    }

    public AdAppReportResult onAdAppDownloadSucceed(StyleAdEntity ad, String path) {
        return report("onAdAppDownloadSucceed", ad);
    }

    public AdAppReportResult onAdAppInstall(StyleAdEntity ad) {
        return report("onAdAppInstall", ad);
    }

    public AdAppReportResult onAdAppActive(StyleAdEntity ad) {
        return report("onAdAppActive", ad);
    }
}
