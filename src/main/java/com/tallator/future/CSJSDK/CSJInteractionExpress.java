/*
 * Tries the code ids in order until one loads, renders the ad, and shows it over the activity once
 * rendering succeeds. The ad is held only in a local variable, so it survives only through its own
 * callbacks and is destroyed when dismissed. Clicks and shows are reported to MTA. The static
 * instance is the one constructed last.
 */
package com.tallator.future.CSJSDK;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.tallator.mta.MyMTA;

import java.util.List;

/**
 * The CSJ express (template) interaction ad, shown over the game once rendered. The code ids are
 * tried in order, as for the banner.
 */
public class CSJInteractionExpress {
    /**
     * Replaced by each new call to the constructor.
     */
    private static CSJInteractionExpress sInstance;
    private Activity mActivity;
    private TTAdNative mTTAdNative;

    public CSJInteractionExpress(Activity activity, TTAdNative ttAdNative) {
        mActivity = activity;
        mTTAdNative = ttAdNative;
        sInstance = this;
    }

    public static CSJInteractionExpress getInstance() {
        return sInstance;
    }

    public void loadInteractionExpressAd(final String... codeIds) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load(codeIds, 0);
            }
        });
    }

    private void load(final String[] codeIds, final int index) {
        // Reached when every id has failed or none was given.
        if (index >= codeIds.length) {
            Log.e("CSJInteraction", "no interaction ad from any code id");
            return;
        }
        // Asks for a fixed 300 by 300 dp template, whatever the screen size.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeIds[index])
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setExpressViewAcceptedSize(300, 300) //期望模板广告view的size,单位dp
                .setImageAcceptedSize(640, 320)
                .build();
        mTTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e("CSJInteraction", "load error " + codeIds[index] + " " + code + " " + message);
                // Moves to the next id only after a load error.
                load(codeIds, index + 1);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // An empty result stops without trying any further ids.
                if (ads == null || ads.isEmpty()) {
                    return;
                }
                // Final, so the listener can show and destroy this same ad.
                final TTNativeExpressAd ad = ads.get(0);
                ad.setExpressInteractionListener(new TTNativeExpressAd.AdInteractionListener() {
                    @Override
                    public void onAdDismiss() {
                        Log.i("CSJInteraction", "onAdDismiss");
                        // Destroyed on dismiss, so each ad is shown only once.
                        ad.destroy();
                    }

                    @Override
                    public void onAdClicked(View view, int type) {
                        MyMTA.SendEventWithActivity(mActivity, "EVENT_AD_INTERACTION_CLICK_CSJ");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        MyMTA.SendEventWithActivity(mActivity, "EVENT_AD_INTERACTION_SHOW_CSJ");
                    }

                    @Override
                    public void onRenderFail(View view, String msg, int code) {
                        // After a failed render the ad is never shown, and no other id is tried.
                        Log.e("CSJInteraction", "render fail " + code + " " + msg);
                    }

                    @Override
                    public void onRenderSuccess(View view, float width, float height) {
                        // Shown only once rendering has succeeded, over the activity held here.
                        ad.showInteractionExpressAd(mActivity);
                    }
                });
                ad.render();
            }
        });
    }
}
