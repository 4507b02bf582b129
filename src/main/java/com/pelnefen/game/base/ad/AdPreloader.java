/*
 * The first getInstance call builds the singleton, and its constructor asks one container to load
 * a feed ad, a video and an interstitial. The static checks read the container's own load state,
 * so they work before the instance exists. preloadVideoIfNeeded refills the video after one has
 * been used.
 */
package com.pelnefen.game.base.ad;

import android.content.Context;
import android.graphics.Point;

import com.pelnefen.game.base.util.DensityUtil;
import com.vallavan.lib.leto.api.ApiContainer;
import com.vallavan.lib.leto.utils.DeviceInfo;

/**
 * 广告预加载: on first use loads a video, an interstitial and a feed ad through the container, so
 * that a later show has one ready. A shown video or interstitial is used up; the feed ad's fill
 * decides whether dialogs keep a feed ad slot.
 */
public class AdPreloader implements ApiContainer.IApiResultListener {
    private static AdPreloader instance;
    /**
     * Set only by a successful feed load and never cleared.
     */
    private boolean feedAdEnabled;
    private Context context;
    private ApiContainer apiContainer;

    private AdPreloader(Context context) {
        // Holds the application context, so the singleton does not keep an activity alive.
        this.context = context.getApplicationContext();
        apiContainer = new ApiContainer(this.context);
        apiContainer.loadFeedAd(this, -1);
        apiContainer.loadVideo(this);
        apiContainer.loadInterstitialAd(this);
    }

    public static synchronized AdPreloader getInstance(Context context) {
        if (instance == null) {
            instance = new AdPreloader(context);
        }
        return instance;
    }

    public boolean isFeedAdEnabled() {
        return feedAdEnabled;
    }

    /** Feed ads fill the screen width less 20dp each side, at 16:9. */
    public Point getFeedAdSize() {
        int width = DeviceInfo.getWidth(context) - DensityUtil.dip2px(context, 40);
        // Example: a screen 1080 px wide at density 3 gives 1080 - 120 = 960 px wide by 540 px
        // high.
        return new Point(width, width * 9 / 16);
    }

    public static boolean isVideoPreloaded(boolean landscape) {
        return ApiContainer.isVideoLoaded();
    }

    public static void preloadVideoIfNeeded() {
        // Does nothing until getInstance has built the container.
        if (instance != null && !ApiContainer.isVideoLoaded()) {
            instance.apiContainer.loadVideo(instance);
        }
    }

    public static boolean isInterstitialPreloaded() {
        return ApiContainer.isInterstitialLoaded();
    }

    @Override
    public void onApiSuccess(ApiContainer.ApiName api, Object result) {
        if (api == ApiContainer.ApiName.LOAD_FEED_AD) {
            feedAdEnabled = true;
            // The result is cast to int and handed back to destroyFeedAd, so the probe ad is not
            // kept.
            apiContainer.destroyFeedAd(this, (int) result);
        }
    }

    @Override
    public void onApiFailed(ApiContainer.ApiName api, boolean hasAnswer) {
    }
}
