// Stand-in for the Leto container's api host (ApiContainer, the mini-game host): its video,
// interstitial and feed ads, shown as plain views, and the mini game's api calls, which it hands
// to the module that names them in @LetoApi. Standing alone it is also the container.
package com.vallavan.lib.leto.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelnefen.game.base.login.LoginManager;
import com.pelnefen.game.base.util.BaseAppUtil;
import com.vallavan.lib.leto.api.adext.FeedAd;
import com.vallavan.lib.leto.api.adext.FeedAdView;
import com.vallavan.lib.leto.api.user.UserModule;
import com.vallavan.lib.leto.config.AppConfig;
import com.vallavan.lib.leto.interfaces.IApiCallback;
import com.vallavan.lib.leto.interfaces.ILetoContainer;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ApiContainer implements ILetoContainer {
    private static final String TAG = "ApiContainer";

    public enum ApiName {
        LOAD_VIDEO,
        SHOW_VIDEO,
        LOAD_INTERSTITIAL_AD,
        PRESENT_INTERSTITIAL_AD,
        LOAD_FEED_AD
    }

    public interface IApiResultListener {
        void onApiSuccess(ApiName api, Object result);

        void onApiFailed(ApiName api, boolean hasAnswer);
    }

    // The stand-in ad network: it fills loads while adFill is true; a loaded video or
    // interstitial shows once.
    public static boolean adFill = true;
    public static boolean videoLoaded;
    public static boolean interstitialLoaded;
    private static int nextFeedAdId;

    // What the container was told, kept for a run or test to read.
    public String lastEvent;
    public String lastEventData;
    public PendingPermissionRequest pendingPermission;
    public boolean killed;

    private final Context context;
    private final AppConfig appConfig;
    private final ViewGroup adContainer;
    private final Map<Integer, FeedAd> feedAds = new HashMap<>();
    private List<AbsModule> modules;
    private Dialog adDialog;
    private int callbackSeq;

    public ApiContainer(Context context) {
        this(context, new AppConfig(BaseAppUtil.getChannelID(context), LoginManager.getUserId(context)), null);
    }

    public ApiContainer(Context context, AppConfig appConfig, ViewGroup adContainer) {
        this.context = context;
        this.appConfig = appConfig;
        this.adContainer = adContainer;
    }

    public static boolean isVideoLoaded() {
        return videoLoaded;
    }

    public static boolean isInterstitialLoaded() {
        return interstitialLoaded;
    }

    public void loadVideo(IApiResultListener listener) {
        videoLoaded = adFill;
        report(listener, ApiName.LOAD_VIDEO, adFill, null);
    }

    public void loadInterstitialAd(IApiResultListener listener) {
        interstitialLoaded = adFill;
        report(listener, ApiName.LOAD_INTERSTITIAL_AD, adFill, null);
    }

    public void showVideo(IApiResultListener listener) {
        if (!videoLoaded) {
            report(listener, ApiName.SHOW_VIDEO, false, null);
            return;
        }
        videoLoaded = false;
        showAd("视频广告", ApiName.SHOW_VIDEO, listener);
    }

    public void presentInterstitialAd(IApiResultListener listener, boolean closable) {
        if (!interstitialLoaded) {
            report(listener, ApiName.PRESENT_INTERSTITIAL_AD, false, null);
            return;
        }
        interstitialLoaded = false;
        showAd("插屏广告", ApiName.PRESENT_INTERSTITIAL_AD, listener);
    }

    /** The viewer closing the ad (android.R.id.button1) is success; backing out of it is failure. */
    private void showAd(String name, final ApiName api, final IApiResultListener listener) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView text = new TextView(context);
        text.setText(name);
        text.setTextColor(Color.WHITE);
        layout.addView(text);
        Button close = new Button(context);
        close.setId(android.R.id.button1);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                report(listener, api, true, null);
            }
        });
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                report(listener, api, false, null);
            }
        });
        adDialog = dialog;
        dialog.show();
    }

    public void loadFeedAd(IApiResultListener listener, int adId) {
        if (!adFill) {
            report(listener, ApiName.LOAD_FEED_AD, false, null);
            return;
        }
        int id = ++nextFeedAdId;
        feedAds.put(id, new FeedAd(id, new FeedAdView(context)));
        report(listener, ApiName.LOAD_FEED_AD, true, id);
    }

    public FeedAd getFeedAd(int adId) {
        return feedAds.get(adId);
    }

    public void destroyFeedAd(IApiResultListener listener, int adId) {
        feedAds.remove(adId);
    }

    public void destroy() {
        feedAds.clear();
        if (adDialog != null && adDialog.isShowing()) {
            adDialog.dismiss();
        }
    }

    private void report(IApiResultListener listener, ApiName api, boolean success, Object result) {
        Log.i(TAG, api + (success ? " ok" : " failed"));
        if (listener == null) {
            return;
        }
        if (success) {
            listener.onApiSuccess(api, result);
        } else {
            listener.onApiFailed(api, false);
        }
    }

    /** A mini game's api call, answered by the module whose @LetoApi names it. */
    public void invoke(String api, String params, IApiCallback callback) {
        if (modules == null) {
            modules = Arrays.<AbsModule>asList(new UserModule(context, appConfig));
            for (AbsModule module : modules) {
                module.mLetoContainer = this;
            }
        }
        for (AbsModule module : modules) {
            LetoApi names = module.getClass().getAnnotation(LetoApi.class);
            if (names != null && Arrays.asList(names.names()).contains(api)) {
                try {
                    module.getClass().getMethod(api, String.class, String.class, IApiCallback.class)
                            .invoke(module, String.valueOf(++callbackSeq), params, callback);
                    return;
                } catch (Exception e) {
                    Log.e(TAG, api + ": " + e);
                }
            }
        }
        callback.onResult("{\"status\":1,\"errMsg\":\"" + api + ":fail not supported\"}");
    }

    @Override
    public AppConfig getAppConfig() {
        return appConfig;
    }

    @Override
    public Context getLetoContext() {
        return context;
    }

    @Override
    public ViewGroup getAdContainer() {
        return adContainer;
    }

    @Override
    public void notifyServiceSubscribeHandler(String event, String data, int webviewId) {
        Log.i(TAG, event + " " + data);
        lastEvent = event;
        lastEventData = data;
    }

    @Override
    public void onPermissionRequested(String[] permissions, PendingPermissionRequest request) {
        Log.i(TAG, "permission requested: " + Arrays.toString(permissions));
        pendingPermission = request;
    }

    @Override
    public void killContainer() {
        killed = true;
        destroy();
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
