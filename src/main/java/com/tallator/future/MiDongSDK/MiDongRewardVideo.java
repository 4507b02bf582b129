/*
 * Loads and shows a rewarded video through MdVideoAdManager and reports a completed video to
 * Unity. load falls back to the md_app_id meta-data when the id is null or empty, and calls
 * AdManager init only when the id changed. It reuses one MdVideoAdManager and starts a load with
 * itself as listener, recording the start time. onAdPrepare toasts the load time and shows the
 * video, and onAdComplete sends an analytics event and a reward event with ret 1. The show and
 * click callbacks only send analytics events; the rest do nothing.
 */
package com.tallator.future.MiDongSDK;

import android.app.Activity;

import com.tallator.mta.MyMTA;
import com.tallator.utils.TToast;
import com.tallator.utils.UtilSystem;
import com.drabevia.sdk.mduisdk.AdManager;
import com.drabevia.sdk.mduisdk.MdVideoAdManager;
import com.branoza.Event;
import com.branoza.EventID;
import com.branoza.UnityInterface;

import java.util.HashMap;
import java.util.Map;

public class MiDongRewardVideo implements MdVideoAdManager.MdAdListener {
    public static MiDongRewardVideo Instance;
    MdVideoAdManager mdVideoAdManager;
    long timeLoad;
    private Activity mActivity;
    private String lastRewardAppId = "";

    public MiDongRewardVideo(Activity activity) {
        Instance = this;
        mActivity = activity;
    }

    public void load(String appId) {
        if (appId == null || appId.equals(""))
            appId = UtilSystem.getApplicationMetaData(mActivity.getApplication(), "md_app_id");

        String md_app_key = UtilSystem.getApplicationMetaData(mActivity.getApplication(), "md_app_key");

        if (!lastRewardAppId.equals(appId)) {
            // uniqueID and channel are constants, identical on every init.
            String uniqueID = "cuid";
            String channel = "";
            AdManager.getInstance(mActivity)
                    .init(mActivity, appId, uniqueID, md_app_key, channel);
            lastRewardAppId = appId;
        }

        // Created once and kept, so later loads reuse the same manager.
        if (mdVideoAdManager == null) {

            mdVideoAdManager = new MdVideoAdManager(mActivity);
        }

        mdVideoAdManager.loadAd(this);
        TToast.showToast("开始加载...");
        // Set after loadAd returns; onAdPrepare subtracts it with integer division, so a 4500 ms
        // wait shows as 4 seconds.
        timeLoad = System.currentTimeMillis();
    }

    @Override
    public void onNoAd() {
    }

    @Override
    public void onAdComplete() {
        MyMTA.sendEvent("幂动视频完成");
        Map<String, Object> argc = new HashMap<>();
        argc.put("ret", 1);
        UnityInterface.SendMessageToUnity(Event.GenerateJson(EventID.EVENT_ID_REWARD_MD, argc));
    }

    @Override
    public void onAdClose()
    {

    }

    @Override
    public void onVideoShow() {
        MyMTA.sendEvent("幂动视频显示");
    }

    @Override
    public void onAdPrepare() {
        TToast.showToast("加载完成 用时:" + ((System.currentTimeMillis() - timeLoad) / 1000) + "秒");
        // runOnUiThread runs show directly when already on the UI thread and posts it there
        // otherwise.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mdVideoAdManager.show();
            }
        });
    }

    @Override
    public void onAdExreaClick() {

    }

    @Override
    public void onAdClick() {
        MyMTA.sendEvent("幂动视频点击");
    }
}
