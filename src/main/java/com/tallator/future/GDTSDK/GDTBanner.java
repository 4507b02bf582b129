/*
 * Each load creates a new banner view, puts it in the container and starts its request, all on the
 * UI thread. hide empties the container. The listener callbacks only write to the log and never
 * touch the views.
 */
package com.tallator.future.GDTSDK;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.qq.e.ads.BannerView;

public class GDTBanner implements BannerView.BannerADListener {
    /**
     * Public and overwritten by each constructor call; load passes it as the listener.
     */
    public static GDTBanner Instance;
    private Activity mActivity;
    private ViewGroup mBannerContainer;
    private BannerView bannerView;

    public GDTBanner(Activity activity, ViewGroup container) {
        mActivity = activity;
        mBannerContainer = container;
        Instance = this;
    }

    public void load(final String posId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clears the previous banner first, so repeated loads leave one banner.
                mBannerContainer.removeAllViews();
                bannerView = new BannerView(mActivity, posId, Instance);
                mBannerContainer.addView(bannerView);
                // The view is already in the container when loadAD starts the request.
                bannerView.loadAD();
            }
        });
    }

    public void hide() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removes the view but keeps bannerView, which the next load replaces.
                mBannerContainer.removeAllViews();
            }
        });
    }

    @Override
    public void onADReceive() {
        Log.i("GDTBanner", "onADReceive");
    }

    @Override
    public void onNoAD(String error) {
        Log.e("GDTBanner", "onNoAD " + error);
    }

    @Override
    public void onADClicked() {
        Log.i("GDTBanner", "onADClicked");
    }
}
