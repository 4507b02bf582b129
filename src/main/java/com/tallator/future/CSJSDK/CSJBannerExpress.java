/*
 * Loading starts on the UI thread with the first code id. A load error moves on to the next id. A
 * received ad replaces and destroys the previous ad and is rendered, and its view enters the
 * container only once rendering succeeds. Show and click events go to MTA. hide empties the
 * container and destroys the current ad, so the next load starts from nothing.
 */
package com.tallator.future.CSJSDK;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tallator.mta.MyMTA;
import com.tallator.utils.UIUtils;

import java.util.List;

/**
 * The CSJ express (template) banner in the express container. The newest one is the instance
 * FutureManager uses. The code ids are tried in order: the next one is loaded when one fails.
 */
public class CSJBannerExpress {
    /**
     * Overwritten by every call to the constructor.
     */
    private static CSJBannerExpress sInstance;
    private Activity mActivity;
    private ViewGroup mExpressContainer;
    private TTAdNative mTTAdNative;
    /**
     * The ad currently shown or rendering; null before the first load and after hide.
     */
    private TTNativeExpressAd mTTAd;

    public CSJBannerExpress(Activity activity, ViewGroup container, TTAdNative ttAdNative) {
        mActivity = activity;
        mExpressContainer = container;
        mTTAdNative = ttAdNative;
        sInstance = this;
    }

    public static CSJBannerExpress getInstance() {
        return sInstance;
    }

    public void loadExpressAd(final String... codeIds) {
        // Runs on the UI thread, since the load ends in changes to the container's views.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load(codeIds, 0);
            }
        });
    }

    private void load(final String[] codeIds, final int index) {
        // Reached when every id has failed or none was given; the chain stops here with only a log
        // line.
        if (index >= codeIds.length) {
            Log.e("CSJBannerExpress", "no banner from any code id");
            return;
        }
        // Example: a screen 360 dp wide asks for a 360 by 54 dp banner, keeping a 600:90 shape.
        float width = UIUtils.getScreenWidthDp(mActivity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeIds[index])
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(width, width * 90 / 600) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)
                .build();
        mTTAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("CSJBannerExpress", "load error " + codeIds[index] + " " + code + " " + message);
                // Each error advances by exactly one id, so the ids are tried strictly in order.
                load(codeIds, index + 1);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result ends the chain without trying the next id.
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                // The old ad is destroyed before its reference is replaced, so it is not left
                // alive.
                if (mTTAd != null) {
                    mTTAd.destroy();
                }
                mTTAd = ads.get(0);
                mTTAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        MyMTA.SendEventWithActivity(mActivity, "EVENT_AD_BANNER_CLICK_CSJ");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        MyMTA.SendEventWithActivity(mActivity, "EVENT_AD_BANNER_SHOW_CSJ");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        // A render failure leaves the container as it was.
                        Log.e("CSJBannerExpress", "render fail " + code + " " + msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // One banner at a time: the container holds only the newest.
                        mExpressContainer.removeAllViews();
                        mExpressContainer.addView(view);
                    }
                });
                // The view only reaches the container through onRenderSuccess.
                mTTAd.render();
            }
        });
    }

    public void hide() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes the view first, then destroys the ad; a later loadExpressAd starts
                // fresh.
                mExpressContainer.removeAllViews();
                if (mTTAd != null) {
                    mTTAd.destroy();
                    mTTAd = null;
                }
            }
        });
    }
}
