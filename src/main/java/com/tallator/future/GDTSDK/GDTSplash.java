/*
 * Puts a splash ad into the activity's splash_container and opens MainActivity once it is over.
 * canIntent makes sure the jump happens only while the activity is in the foreground. The host
 * activity must forward onCreate, onPause, onResume and onDestroy, and key presses go through
 * onKeyDown. The SplashAD built in onCreate reports through the listener methods. onNoAD jumps at
 * once, while onADDismissed goes through next, which either jumps or only arms canIntent for the
 * next onResume.
 */
package com.tallator.future.GDTSDK;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.qq.e.ads.SplashAD;
import com.tallator.MainActivity;
import com.tallator.mta.MyMTA;
import com.tallator.utils.UtilSystem;
import com.td.sdktest.R;

public class GDTSplash implements SplashAD.SplashADListener {
    private Activity mActivity;
    private ViewGroup mContainer;
    private SplashAD splashAD;
    /**
     * As in JooMobSplash: true only after a resume with no pause since; a dismiss while paused
     * leaves it set, so the next onResume opens MainActivity.
     */
    public boolean canIntent = false;

    public GDTSplash(Activity activity) {
        mActivity = activity;
    }

    public void onCreate() {
        mActivity.setContentView(R.layout.activity_splash);
        mContainer = mActivity.findViewById(R.id.splash_container);
        // The splash id comes from the "gdt_splash_id" manifest meta-data.
        String posId = UtilSystem.getApplicationMetaData(mActivity.getApplication(), "gdt_splash_id");
        splashAD = new SplashAD(mActivity, mContainer, posId, this);
    }

    @Override
    public void onADPresent() {
        Log.i("SplashActivity", "GDT onADPresent");
        MyMTA.SendEventWithActivity(mActivity, "EVENT_AD_SPLASH_SHOW");
        MyMTA.SendEventWithActivity(mActivity, "EVENT_AD_SPLASH_SHOW_GDT");
    }

    @Override
    public void onADClicked() {
        Log.i("SplashActivity", "GDT onADClicked");
        MyMTA.SendEventWithActivity(mActivity, "EVENT_AD_SPLASH_CLICK_GDT");
    }

    @Override
    public void onADDismissed() {
        Log.i("SplashActivity", "GDT onADDismissed");
        next();
    }

    @Override
    public void onNoAD(String error) {
        Log.i("SplashActivity", "GDT onNoAD " + error);
        //此时跳转到主界面
        mActivity.startActivity(new Intent(mActivity, MainActivity.class));
        mActivity.finish();
    }

    /**
     * Jumps only when canIntent is already set and otherwise sets it, so whichever of dismiss and
     * resume comes second triggers the jump. Example: after a resume with no pause, a dismiss
     * finds true and jumps. A dismiss while paused finds false and sets true, and the following
     * onResume then sees true and calls next, which jumps.
     */
    private void next() {
        if (canIntent) {
            mActivity.startActivity(new Intent(mActivity, MainActivity.class));
            mActivity.finish();
        } else {
            canIntent = true;
        }
    }

    public void onPause() {
        canIntent = false;
    }

    public void onResume() {
        if (canIntent) {
            next();
        }
        // Set after the check, so the first resume only arms the flag and does not jump before the
        // ad is dismissed.
        canIntent = true;
    }

    public void onDestroy() {
        splashAD = null;
    }

    /**
     * Back and home are kept from leaving the splash while it shows; other keys are not handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event, Activity activity) {
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.i("SplashActivity", "GDT permissions result " + requestCode);
    }
}
