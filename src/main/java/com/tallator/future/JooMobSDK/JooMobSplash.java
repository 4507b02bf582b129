/*
 * Shows a splash ad on the given activity, then opens MainActivity and finishes the splash.
 * onCreate swaps in the splash layout and starts the ad with an id looked up under
 * joomob_splash_id. A failed ad moves on at once unless the activity is already finishing. After a
 * dismiss, the move happens only while the activity is resumed, which is tracked by canIntent.
 * That flag depends on the hosting activity calling onPause and onResume from its own lifecycle.
 */
package com.tallator.future.JooMobSDK;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;

import com.tallator.MainActivity;
import com.tallator.utils.UtilSystem;
import com.td.sdktest.R;
import com.uniplay.adsdk.SplashAdListener;
import com.uniplay.adsdk.SplashAdView;

public class JooMobSplash implements SplashAdListener {
    private Activity mActivity;
    private ViewGroup mContainer;
    private SplashAdView splashAD;

    public JooMobSplash(Activity activity) {
        mActivity = activity;
    }

    public void onCreate() {
        mActivity.setContentView(R.layout.activity_splash_joomob);
        mContainer = mActivity.findViewById(R.id.splash_container);

        String joomobId = UtilSystem.getApplicationMetaData(mActivity.getApplication(), "joomob_splash_id");

        splashAD = new SplashAdView(mActivity, mContainer, joomobId, this);
    }


    /**
     * 开屏广告展示
     */
    @Override
    public void onSplashAdShow() {
        Log.i("SplashActivity", "onSplashAdShow");
    }

    /**
     * 开屏广告被点击
     */
    @Override
    public void onSplashAdClick() {
        Log.i("SplashActivity", "onSplashAdClick");
    }

    /**
     * 开屏广告失败
     *
     * @param s
     */
    @Override
    public void onSplashAdFailed(String s) {
        Log.i("SplashActivity", "onSplashAdFailed " + s);
        if (mActivity.isFinishing()) {
            return; // the splash was left with back while it loaded
        }
        //此时跳转到主界面
        mActivity.startActivity(new Intent(mActivity, MainActivity.class));
        mActivity.finish();
    }

    /**
     * 开屏广告关闭
     */
    @Override
    public void onSplashAdDismiss() {
        Log.i("SplashActivity", "onSplashAdDismiss");
        next();
    }


    /**
     * Trace: when resumed, canIntent is true, so a dismiss navigates at once; after a click pauses
     * the activity, it is false, so a dismiss only sets it to true and the next onResume
     * navigates.
     */
    private void next() {
        if (canIntent) {
            mActivity.startActivity(new Intent(mActivity, MainActivity.class));
            mActivity.finish();
        } else {
            canIntent = true;
        }
    }

    public boolean canIntent = false;

    public void onPause() {
        canIntent = false;
    }


    /**
     * The first resume after onCreate finds false and only sets the flag; a later resume that
     * finds true means the dismiss already came while paused.
     */
    public void onResume() {
        if (canIntent) {
            intentNext();
        }
        canIntent = true;
    }

    /**
     * Called only from onResume after canIntent was seen true, so there it always takes the
     * navigating branch.
     */
    private void intentNext() {
        if (canIntent) {
            mActivity.startActivity(new Intent(mActivity, MainActivity.class));
            mActivity.finish();
        } else {
            canIntent = true;
        }
    }
}
