/*
 * Shows a banner ad from the uniplay ad library inside a container the caller supplies, and logs
 * the ad's show, click and error callbacks. load and hide change views through runOnUiThread, so
 * callers need not be on the UI thread. Each load empties the container before adding a new
 * AdView. The constructor stores the object in the static Instance, and load registers Instance as
 * the listener, so callbacks reach the most recently constructed banner.
 */
package com.tallator.future.JooMobSDK;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.uniplay.adsdk.AdBannerListener;
import com.uniplay.adsdk.AdView;

public class JooMobBanner implements AdBannerListener {
    public static JooMobBanner Instance;
    private Activity mActivity;
    private ViewGroup mBannerContainer;
    private AdView adView;

    public JooMobBanner(Activity activity, ViewGroup container) {
        mActivity = activity;
        mBannerContainer = container;
        Instance = this;
    }

    public void load(String appId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                mBannerContainer.removeAllViews();
                adView = new AdView(mActivity, appId);
                adView.setAdListener(Instance);

                mBannerContainer.addView(adView);


            }
        });
    }


    /**
     * 广告展示成功
     */
    @Override
    public void onAdShow(Object o) {
        Log.e("JooMobBanner", "onAdShow");
    }

    /**
     * 广告被点击
     */
    @Override
    public void onAdClick() {
        Log.e("JooMobBanner", "onAdClick");
    }

    /**
     * 广告错误
     *
     * @param s 错误信息。
     */
    @Override
    public void onAdError(String s) {
        Log.e("JooMobBanner", "onAdError " + s);
    }


    public void hide() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mBannerContainer.removeAllViews();
            }
        });


    }
}
