/*
 * Initializes the TTAdSdk ad SDK once per process and hands out its manager. init builds a config
 * from manifest meta-data and calls TTAdSdk.init only while the static flag is unset, then sets
 * it. get throws until that has happened, so every caller must run init before get.
 */
package com.tallator;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.tallator.utils.UtilSystem;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TTAdManagerHolder {

    /**
     * Set only after TTAdSdk.init returns; if init throws, the flag stays false and get keeps
     * throwing.
     */
    private static boolean sInit;

    public static TTAdManager get() {
        if (!sInit) {
            throw new RuntimeException("TTAdSdk is not init, please check.");
        }
        return TTAdSdk.getAdManager();
    }

    public static void init(Context context) {
        doInit(context);
    }

    //接入网盟广告sdk的初始化操作，详情见接入文档和穿山甲平台说明
    private static void doInit(Context context) {
        // Repeat calls do nothing once the flag is set, so init can be called from several places.
        if (!sInit) {

            final TTAdConfig ttConfig = buildConfig(context);


            Log.i(TTAdManagerHolder.class.getName(), "doInit1");
            TTAdSdk.init(context, ttConfig);
            Log.i(TTAdManagerHolder.class.getName(), "doInit2");

            sInit = true;
        }
    }


    private static TTAdConfig buildConfig(Context context) {
        Application application = (Application) context;
        // The app id and app name come from the csj_app_id and csj_app_name meta-data entries.
        String appID = UtilSystem.getApplicationMetaData(application, "csj_app_id");
        String appName = UtilSystem.getApplicationMetaData(application, "csj_app_name");
        return new TTAdConfig.Builder()
                .appId(appID)  //穿山甲appId
                .useTextureView(false) //使用TextureView控件播放视频,默认为SurfaceView,当有SurfaceView冲突的场景，可以使用TextureView
                .appName(appName) //渠道名称
                .titleBarTheme(1)
                .allowShowNotify(true) //是否允许sdk展示通知栏提示
                .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                .debug(false) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                .directDownloadNetworkType(4, 3) //允许直接下载的网络状态集合
                .supportMultiProcess(false)//是否支持多进程
                .build();
    }

}
