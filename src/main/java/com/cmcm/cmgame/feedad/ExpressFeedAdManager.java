/*
 * Loads Bytedance template feed ads into a queue and shows them one at a time inside a
 * caller-supplied container. loadAndShowAd records the container, scene and game id, then loads
 * with a request to show. preloadAd loads without showing. showAd takes the head of the queue,
 * puts a lazily inflated wrapper view into the container and starts rendering. A successful render
 * places the rendered view in the wrapper's inner container and preloads the next ad. dismissAd
 * drops the wrapper and container, so the next showAd inflates a fresh one; show, click and
 * load-failure events go to ReportBuilder.
 */
package com.cmcm.cmgame.feedad;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.gamedata.GameDataManager;
import com.cmcm.cmgame.report.ReportBuilder;
import com.cmcm.cmgame.utils.AppUtils;
import com.cmcm.cmgame.utils.ScreenUtils;
import com.cmcm.cmgame.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 模板信息流广告
 */
public class ExpressFeedAdManager {
    /**
     * Built on the first load and reused afterwards, so the code id and requested size are fixed
     * from then on.
     */
    private AdSlot adSlot; //广告请求参数
    private TTAdNative adNative;
    private ViewGroup parentContainer; //父内容
    private FrameLayout adContainer;
    private View adView; //最终展示的view
    private String sceneName;
    private String codeId;
    /**
     * Loaded ads not yet shown; showAd consumes them from the front.
     */
    private List<TTNativeExpressAd> adList = new ArrayList<>();
    private String gameId;

    public ExpressFeedAdManager(String codeId) {
        this.codeId = codeId;
    }

    public void loadAndShowAd(ViewGroup container, String gameName, String gameId) {
        Log.d("gamesdk_ttExpressFeedAd", "loadAndShowAd mCodeId:" + codeId);
        this.parentContainer = container;
        this.sceneName = gameName;
        this.gameId = gameId;
        //请求广告
        loadAd(true);
    }

    public void preloadAd() {
        loadAd(false);
    }

    public void loadAd(boolean needShow) {
        Log.d("gamesdk_ttExpressFeedAd", "loadAd mCodeId:" + codeId);
        if (adSlot == null) {
            // Requested width is the screen width minus 70, for example 1080 gives 1010; a
            // non-positive result falls back to 290.
            float expressViewWidth = ScreenUtils.getScreenWidth(AppUtils.getContext()) - 70;
            if (expressViewWidth <= 0) {
                //获取的宽度有问题，按照默认的算
                expressViewWidth = 290;
            }
            float expressViewHeight = 235;
            // When a feed ad config exists, its width and height replace both the screen-based
            // width and the 290 fallback.
            if (GameDataManager.getFeedAdConfig() != null) {
                expressViewWidth = GameDataManager.getFeedAdConfig().getExpress_width();
                expressViewHeight = GameDataManager.getFeedAdConfig().getExpress_height();
            }
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setAdCount(1) //请求广告数量
                    .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight) //期望模板广告view的size
                    .setImageAcceptedSize(600, 150)
                    .build();
        }
        // Created lazily; if creation throws, the field stays null and the load below is skipped
        // without any report.
        if (adNative == null) {
            try {
                adNative = TTAdSdk.getAdManager().createAdNative(AppUtils.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        if (adNative == null) {
            return;
        }
        // Both callbacks arrive later, so this method returns before any ad is queued or shown.
        adNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                // A failed load is only logged and reported as type 21; nothing retries it here.
                Log.d("gamesdk_ttExpressFeedAd", "loadAd onError code: " + code + " message: " + message);
                //加载广告失败上报
                reportAdEvent((byte) 21);
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                if (!ads.isEmpty()) {
                    for (TTNativeExpressAd ad : ads) {
                        Log.d("gamesdk_ttExpressFeedAd", "loadAd onNativeAdLoad imageMode: " + ad.getImageMode() + " type:" + ad.getInteractionType());
                    }
                    // The new batch replaces whatever was still queued rather than being appended
                    // to it.
                    adList.clear();
                    adList.addAll(ads);
                    // needShow is true only via loadAndShowAd. It uses the container, scene and
                    // game id stored most recently, which a later showAd call may have replaced;
                    // after a dismissAd there is no container and nothing is shown.
                    if (needShow && parentContainer != null) {
                        showAd(parentContainer, sceneName, gameId);
                    }
                }
            }
        }); //广告加载回调
    }

    /**
     * Returns true once an ad has been taken from the queue and rendering has started; the view
     * appears only when onRenderSuccess runs. Returns false when the queue is empty (container
     * hidden, preload started) or when any step throws.
     */
    public boolean showAd(ViewGroup container, String gameName, String gameId) {
        this.parentContainer = container;
        this.sceneName = gameName;
        this.gameId = gameId;
        if (adList.isEmpty()) {
            Log.i("gamesdk_ttExpressFeedAd", "showAd error ad is empty and mCodeId: " + codeId);
            parentContainer.setVisibility(View.GONE);
            preloadAd(); //如果空的话会自动拉取广告
            return false;
        }
        // The wrapper is inflated once and reused by later calls until dismissAd clears it.
        if (adView == null) {
            inflateAdView();
        }
        try {
            // The ad leaves the queue before rendering, so each loaded ad is used at most once
            // even if rendering fails.
            TTNativeExpressAd ad = adList.get(0);
            adList.remove(0);
            adView.setVisibility(View.VISIBLE);
            // Removing it first from the container that holds it, this one or an earlier one,
            // avoids adding a view that has a parent, which Android rejects.
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            parentContainer.addView(adView);
            parentContainer.setVisibility(View.VISIBLE);
            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                @Override
                public void onAdClicked(View view, int type) {
                    Log.d("gamesdk_ttExpressFeedAd", "onAdClicked and mCodeId: " + codeId);
                    reportAdEvent((byte) 2);
                    // The game id is read from the field when the event fires, so it is the one
                    // passed to the latest showAd or loadAndShowAd.
                    SpUtils.recordAdAction(ExpressFeedAdManager.this.gameId, 14, 2);
                }

                @Override
                public void onAdShow(View view, int type) {
                    Log.d("gamesdk_ttExpressFeedAd", "onAdShow and mCodeId: " + codeId);
                    reportAdEvent((byte) 1);
                    SpUtils.recordAdAction(ExpressFeedAdManager.this.gameId, 14, 1);
                }

                @Override
                public void onRenderFail(View view, String message, int code) {

                }

                @Override
                public void onRenderSuccess(View view, float width, float height) {
                    Log.d("gamesdk_ttExpressFeedAd", "onRenderSuccess and mCodeId: " + codeId);
                    // The rendered view replaces the previous ad, unless dismissAd has run since. The
                    // queue is refilled only after a render succeeds.
                    if (adContainer != null) {
                        adContainer.removeAllViews();
                        adContainer.addView(view);
                    }
                    preloadAd();
                }
            });

            ad.render(); //调用render开始渲染广告
            Log.d("gamesdk_ttExpressFeedAd", "showAd and type: " + ad.getInteractionType() + " mCodeId: " + codeId);
            return true;
        } catch (Exception e) {
            // Any failure hides the container, and the method falls through to return false.
            e.printStackTrace();
            parentContainer.setVisibility(View.GONE);
            Log.e("gamesdk_ttExpressFeedAd", "showAd error and mCodeId: " + codeId + " message: " + e.getMessage());
        }
        return false;

    }


    private void inflateAdView() {
        // Inflated with the container's context and no parent; showAd attaches it.
        adView = LayoutInflater.from(parentContainer.getContext()).inflate(R.layout.cmgame_sdk_feed_ad_item, null, false);
        adView.findViewById(R.id.cmgame_sdk_ad_bottom_line).setVisibility(View.GONE);
        // Inner container that receives the rendered ad view in onRenderSuccess.
        adContainer = adView.findViewById(R.id.cmgame_sdk_ad_container);
    }

    /**
     * Does nothing if no wrapper was ever inflated. Otherwise it hides and detaches the wrapper
     * and clears the references. Ads still queued stay in adList for the next showAd.
     */
    public void dismissAd() {
        if (adView != null) {
            Log.d("gamesdk_ttExpressFeedAd", "dismissAd");
            adView.setVisibility(View.GONE);
            parentContainer.setVisibility(View.GONE);
            parentContainer.removeView(adView);
            adContainer.removeAllViews();
            adContainer = null;
            parentContainer = null;
            adView = null;
        }
    }

    private void reportAdEvent(byte type) {
        ReportBuilder builder = new ReportBuilder();
        // The type is 1 for a show, 2 for a click and 21 for a load failure; the scene name is the
        // one stored most recently.
        builder.report("", codeId, "", type, "游戏退出信息流", sceneName, "模板信息流", "今日头条");
    }
}
