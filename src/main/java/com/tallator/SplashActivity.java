/*
 * Shows a launch splash ad and then hands off to MainActivity. onCreate loads the ad switch
 * config: in audit mode no ad is shown and the app moves on after 500 ms, otherwise a weighted
 * pick chooses the GDT or JooMob wrapper or the CSJ splash loaded here. On the CSJ path the SDK
 * callbacks race a 15-second fallback message sent through WeakHandler. mHasLoaded and clearing
 * pending messages keep the fallback from acting once the SDK has answered. Every exit goes
 * through goToMainActivity, and lifecycle, key and permission events are forwarded to whichever
 * wrapper was created.
 */
package com.tallator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.MainThread;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tallator.future.FutureManager;
import com.tallator.future.GDTSDK.GDTSplash;
import com.tallator.future.JooMobSDK.JooMobSplash;
import com.tallator.mta.AdwSwitchListEntity;
import com.tallator.mta.MyMTA;
import com.tallator.utils.TToast;
import com.tallator.utils.UIUtils;
import com.tallator.utils.UtilSystem;
import com.tallator.utils.WeakHandler;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.config.WeightConfig;
import com.td.sdktest.R;

public class SplashActivity extends Activity implements WeakHandler.IHandler {
    private static final String TAG = "SplashActivity";
    /**
     * Milliseconds, used both as the fallback message delay and as the SDK load timeout, so both
     * expire about 15 s after the CSJ load starts.
     */
    private static final int AD_TIME_OUT = 15000;
    private static final int MSG_GO_MAIN = 1;
    //页面停止后再回到前台时直接跳转主页面
    private boolean mForceGoMain;

    //开屏广告View：包含广告容器和跳过按钮
    private FrameLayout mSplashContainer;
    GDTSplash mGDTSplash;
    JooMobSplash mJooMobSplash;
    private TTAdNative mTTAdNative;
    /**
     * Set by every SDK load callback (error, timeout, loaded); handleMsg checks it so the fallback
     * does nothing once the SDK has replied.
     */
    private boolean mHasLoaded;
    /**
     * Overwritten in loadSplashAd from the csj_is_banner_express meta-data before it is read.
     */
    private boolean mIsExpress = false; //是否请求模板广告
    /**
     * Built with this activity as its IHandler, so delayed messages come back through handleMsg.
     */
    private final WeakHandler mHandler = new WeakHandler(this);
    /**
     * Same object as this; held so the anonymous callbacks can name the activity directly.
     */
    private Activity mActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivity = this;

        long t0 = System.currentTimeMillis();

        // Init must run before IsAuditVersion, because the audit check reads the config loaded
        // here.
        AdwSwitchListEntity.GetInstance().Init(this);
        if (AdwSwitchListEntity.GetInstance().IsAuditVersion()) {
            // Audit version: no ad request at all; after 500 ms the app goes straight on to
            // MainActivity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            goToMainActivity();
                        }
                    });
                }
            }, 500);
        } else {
            // startShowSplash maps the weighted type to one ad network.
            int type = WeightConfig.getSplashAdTypeByWeight();
            startShowSplash(type);
        }


        long t1 = System.currentTimeMillis();
        // Integer division truncates to whole seconds: 1800 ms logs 1 and anything under 1000 ms
        // logs 0.
        long t2 = (t1 - t0) / 1000;
        Log.i("Unity", "启动时间:" + t2);
    }

    void startShowSplash(int type) {
        // Any value other than TYPE_GDT or TYPE_JOOMOB, unknown values included, falls through to
        // the CSJ splash.
        if (type == FutureManager.TYPE_GDT) {
            createGDTSplash();
        } else if (type == FutureManager.TYPE_JOOMOB) {
            createJooMobSplash();
        } else {
            createCSJSplash();
        }

    }

    void createCSJSplash() {
        // Only the CSJ path sets the layout and arms the fallback here; the GDT and JooMob
        // wrappers manage their own views and timing from their onCreate.
        setContentView(R.layout.activity_splash);
        mSplashContainer = findViewById(R.id.splash_container);
        // TTAdManagerHolder.get throws unless the SDK was initialized, so this path needs that
        // init done first.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        //超时未加载到广告则跳转主页面
        mHandler.sendEmptyMessageDelayed(MSG_GO_MAIN, AD_TIME_OUT);

        loadSplashAd();
    }

    void createGDTSplash() {
        mGDTSplash = new GDTSplash(this);
        mGDTSplash.onCreate();
    }

    void createJooMobSplash() {
        mJooMobSplash = new JooMobSplash(this);
        mJooMobSplash.onCreate();
    }

    @Override
    protected void onResume() {
        // mForceGoMain is set in onStop, so coming back to the foreground (for example after an ad
        // click left the app) goes straight on. Pending messages are dropped first so the fallback
        // cannot fire later.
        if (mForceGoMain) {
            mHandler.removeCallbacksAndMessages(null);
            goToMainActivity();
        }
        super.onResume();

        // Each wrapper field stays null unless that network was chosen, so only the active one
        // gets lifecycle calls.
        if (mGDTSplash != null) {
            mGDTSplash.onResume();
        }

        if (mJooMobSplash != null) {
            mJooMobSplash.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mGDTSplash != null) {
            mGDTSplash.onPause();
        }

        if (mJooMobSplash != null) {
            mJooMobSplash.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mForceGoMain = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the GDT wrapper gets a destroy call here.
        if (mGDTSplash != null) {
            mGDTSplash.onDestroy();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mGDTSplash != null) {
            // When a GDT splash exists it decides how keys such as back are handled; otherwise the
            // default activity handling applies.
            return mGDTSplash.onKeyDown(keyCode, event, this);
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {

        String splash_id = UtilSystem.getApplicationMetaData(this.getApplication(), "csj_splash_id");
        // Decides below whether the request asks for a template (express) ad, which needs a view
        // size, or a native one.
        mIsExpress = UtilSystem.getApplicationMetaBoolean(this.getApplication(), "csj_is_banner_express");

        Log.i("Unity", "loadSplashAd t1:" + System.currentTimeMillis());


        AdSlot adSlot;
        if (mIsExpress) {
            //个性化模板广告需要传入期望广告view的宽、高，单位dp
            float expressWidth = UIUtils.getScreenWidthDp(this);
            // Express sizes are in dp: screen width in dp and the height from UIUtils; both
            // branches also accept 1080x1920 images.
            float expressHeight = UIUtils.getHeight(this);
            adSlot = new AdSlot.Builder()
                    .setCodeId(splash_id)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .setExpressViewAcceptedSize(expressWidth, expressHeight)
                    .build();

        } else {
            //原生广告
            adSlot = new AdSlot.Builder()
                    .setCodeId(splash_id)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(1080, 1920)
                    .build();
        }
        Log.i("Unity", "loadSplashAd t2:" + System.currentTimeMillis());

        // The last argument gives the SDK the same 15 s timeout as the fallback message.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, message);
                // Error, timeout and load each set mHasLoaded; the pending fallback is left queued
                // on error and timeout, but handleMsg ignores it and goToMainActivity has already
                // finished the activity.
                mHasLoaded = true;
                showToast(message);
                goToMainActivity();
            }

            @MainThread
            @Override
            public void onTimeout() {
                mHasLoaded = true;
                showToast("开屏广告加载超时");
                goToMainActivity();
            }

            @MainThread
            @Override
            public void onSplashAdLoad(final TTSplashAd ad) {
                Log.i("Unity", "onSplashAdLoad:" + System.currentTimeMillis());
                Log.d(TAG, "开屏广告请求成功");
                mHasLoaded = true;
                // Removing every pending message cancels the 15 s fallback, so from here on only
                // the ad's own skip, timer or error paths move on.
                mHandler.removeCallbacksAndMessages(null);

                if (ad == null) {
                    return;
                }
                //获取SplashView
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.i("Unity", "runOnUiThread t1:" + System.currentTimeMillis());

                        final View view = ad.getSplashView();
                        if (view != null) {
                            // Clearing first leaves the ad view as the container's only child.
                            mSplashContainer.removeAllViews();
                            //把SplashView 添加到ViewGroup中,注意开屏广告view：width >=70%屏幕宽；height >=50%屏幕高
                            mSplashContainer.addView(view);

                            Log.i("Unity", "runOnUiThread t2:" + System.currentTimeMillis());

                        } else {
                            goToMainActivity();
                            Log.i("Unity", "runOnUiThread t3:" + System.currentTimeMillis());

                        }

                    }
                });

                //设置SplashView的交互监听器
                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d(TAG, "onAdClicked");
                        showToast("开屏广告点击");

                        MyMTA.SendEventWithActivity(mActivity, "EVENT_AD_SPLASH_CLICK_CSJ");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d(TAG, "onAdShow");
                        showToast("开屏广告展示");
                        // A show sends a generic splash event and a CSJ-specific one, while a
                        // click sends only the CSJ one.
                        MyMTA.SendEventWithActivity(mActivity, "EVENT_AD_SPLASH_SHOW");
                        MyMTA.SendEventWithActivity(mActivity, "EVENT_AD_SPLASH_SHOW_CSJ");


                    }

                    @Override
                    public void onAdSkip() {
                        Log.d(TAG, "onAdSkip");
                        showToast("开屏广告跳过");
                        goToMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d(TAG, "onAdTimeOver");
                        showToast("开屏广告倒计时结束");
                        goToMainActivity();
                    }
                });
                //下载类广告
                if (ad.getInteractionType() == 4) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        // Per listener: the first active-download callback toasts and later ones
                        // stay silent, while pause and failure toast every time.
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName,
                                                     String appName) {
                            if (!hasShow) {
                                showToast("下载中...");
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName,
                                                     String appName) {
                            showToast("下载暂停...");
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName,
                                                     String appName) {
                            showToast("下载失败...");
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {

                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }
            }
        }, AD_TIME_OUT);

        Log.i("Unity", "loadSplashAd t3:" + System.currentTimeMillis());

    }

    /**
     * 跳转到主页面
     */
    private void goToMainActivity() {
        // Reachable from several callbacks. finish() removes the splash so back does not return to
        // it, and clearing the container drops the ad view. Once the splash is finishing (gone on,
        // or left with back), a late callback or the fallback opens nothing.
        if (isFinishing()) {
            return;
        }
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // The new activity starts before finish, so the splash closes behind MainActivity.
        startActivity(intent);
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        this.finish();
    }

    @Override
    public void handleMsg(Message msg) {
        // Acts only on the fallback message and only if no SDK callback arrived; a late message
        // after a load does nothing.
        if (msg.what == MSG_GO_MAIN && !mHasLoaded) {
            showToast("广告已超时，跳到主页面");
            goToMainActivity();
        }
    }

    private void showToast(String msg) {
        // Uses the TToast utility class, not MainActivity's TToast method.
        TToast.showToast(msg);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mGDTSplash != null) {
            // Only the GDT wrapper receives permission results.
            mGDTSplash.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
