/*
 * Hosts the Unity player and overlays a native layout on it that holds the ad containers. onCreate
 * initializes the TTAdSdk ad SDK and builds the shared TTAdNative, then inflates the overlay so
 * its express and banner containers exist. Only after both steps does it create the banner,
 * interstitial and reward-video wrappers, which take that native handle and those containers. It
 * then registers the WeChat API and starts Bugly only when the manifest supplies an app id. TToast
 * lets any thread show a short toast.
 */
package com.tallator;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tallator.future.CSJSDK.CSJBannerExpress;
import com.tallator.future.CSJSDK.CSJInteractionExpress;
import com.tallator.future.GDTSDK.GDTBanner;
import com.tallator.future.GDTSDK.GDTRewardVideo;
import com.tallator.future.JooMobSDK.JooMobBanner;
import com.tallator.future.JooMobSDK.JooMobRewardVideo;
import com.tallator.future.MiDongSDK.MiDongRewardVideo;
import com.tallator.utils.UtilSystem;
import com.tallator.wxapi.WeChatAPI;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.td.sdktest.R;
import com.tencent.bugly.Bugly;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity {

    private static final String TAG = "MainActivity";
    /**
     * Created once in initAD and passed into both CSJ wrappers, so those wrappers share one
     * ad-loading handle.
     */
    private TTAdNative mTTAdNative;
    private CSJBannerExpress mCSJBannerExpress;
    private CSJInteractionExpress mCSJInteractionExpress;
    private RelativeLayout mExpressContainer;
    private LinearLayout mBannerContainer;
    private GDTRewardVideo mGDTRewardVideo;
    private ViewGroup mViewRoot;
    private GDTBanner mGDTBanner;
    private JooMobRewardVideo mJooMobRewardVideo;
    private JooMobBanner mJooMobBanner;
    private MiDongRewardVideo mMiDongRewardVideo;
    private WeChatAPI weChatAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Order matters: the wrapper constructors below read mTTAdNative and the two containers,
        // so running them before initAD and initView would hand them null.
        initAD();  //初始化广告
        initView();

        // mExpressContainer is passed to both the CSJ express banner and the GDT banner, so the
        // two draw into the same container.
        mCSJBannerExpress = new CSJBannerExpress(this, mExpressContainer, mTTAdNative);
        mCSJInteractionExpress = new CSJInteractionExpress(this, mTTAdNative);
        mGDTRewardVideo = new GDTRewardVideo(this);
        mGDTBanner = new GDTBanner(this, mExpressContainer);
        mJooMobRewardVideo = new JooMobRewardVideo(this);
        mJooMobBanner = new JooMobBanner(this, mBannerContainer);

        mMiDongRewardVideo = new MiDongRewardVideo(this);
        weChatAPI = new WeChatAPI(this);
        weChatAPI.Register();


        this.checkAutoUpgrade();  //检查更新
    }

    void initAD() {
        //初始化穿山甲
        TTAdManagerHolder.init(this);
        // get() throws unless init has already run, so this line must stay after the init call.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
        //请求权限（非必要）
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);

    }

    void initView() {

        // Full width and content height, so the overlay takes only the space its children need on
        // top of the Unity view.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        // Inflated without a parent and then attached with addContentView, which adds it over the
        // existing Unity content instead of replacing it as setContentView would.
        mViewRoot = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.activity_native_express, null);
        mExpressContainer = mViewRoot.findViewById(R.id.express_container);
        mBannerContainer = mViewRoot.findViewById(R.id.bannerLayout);
        if (mViewRoot != null) {
            super.addContentView(mViewRoot, layoutParams);

        } else {
            Log.e(TAG, " findViewById R.id.express_container null");
        }


    }

////////////////////////////////////////////////for check update////////////////////////////////////////////


    void checkAutoUpgrade() {
        //Bugly

        String buglyAppID = UtilSystem.getApplicationMetaData(this.getApplication(), "bugly_app_id");

        // A missing or empty bugly_app_id meta-data entry skips Bugly entirely, so builds without
        // that key run with no Bugly setup.
        if (buglyAppID != null && !buglyAppID.isEmpty()) {
            Log.i("Unity", "checkAutoUpgrade call");

            // The third argument is Bugly's debug flag, left off here.
            Bugly.init(getApplicationContext(), buglyAppID, false);

        }
    }


////////////////////////////////////////////////////////////////////////////////////////////////////////////////

    public void TToast(final Context pContext, final String strMsg) {
        // Posting to the UI thread lets this be called from any thread.


        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // The toast uses the context the caller passed, not this activity.
                Toast.makeText(pContext, strMsg, Toast.LENGTH_SHORT).show();

            }
        });
    }


}
