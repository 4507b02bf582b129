/*
 * Keeps one shared pool of template feed ads for the game list and hands them out to list
 * positions in the order those positions first ask. Three parallel lists (positions, callbacks and
 * shownFlags) grow together in showAd, and the ad at index i in ads belongs to the i-th registered
 * position. Each load requests three ads; callers check a loading flag so no second request starts
 * while one is running. updateAds delivers new ads to waiting callbacks and loads again until the
 * pool covers both the needed count and every registered position. destroyAd empties the pool and
 * drops the SDK objects so the next load rebuilds them.
 */
package com.cmcm.cmgame.feedad;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.gamedata.GameDataManager;
import com.cmcm.cmgame.report.ReportBuilder;
import com.cmcm.cmgame.utils.AppUtils;
import com.cmcm.cmgame.utils.ScreenUtils;
import com.cmcm.cmgame.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

public class ExpressAdManager {

    private static ExpressAdManager instance;

    /**
     * For each registered position, the callback that receives its ad, at the same index as in
     * positions and shownFlags.
     */
    private List<ExpressAdCallback> callbacks;
    /**
     * List positions in first-request order; a position's index here is the index of its ad in
     * ads.
     */
    private List<Integer> positions;
    /**
     * Every ad loaded since the last destroyAd, appended in load order and never removed one by
     * one.
     */
    private List<TTNativeExpressAd> ads;
    /**
     * Records whether the ad at the same index has been handed to its callback, so updateAds can
     * skip it.
     */
    private List<Boolean> shownFlags;
    private String codeId;
    /**
     * Built on the first load and then reused, so screen size and config are read only once until
     * destroyAd clears it.
     */
    private AdSlot adSlot;
    private TTAdNative adNative;

    /**
     * 需要加载广告的数量
     */
    private int needAdSize;
    /**
     * Retries already made after a failed load; one is allowed, and the count resets on success or
     * when loading gives up.
     */
    private int retryCount;
    /**
     * True only while a request is out; it is cleared at the start of loadAd and in both listener
     * methods, so an early return leaves it false.
     */
    private boolean loading;

    private ExpressAdManager() {
        this.ads = new ArrayList<>();
        this.callbacks = new ArrayList<>();
        this.positions = new ArrayList<>();
        shownFlags = new ArrayList<>();
        this.loading = false;
        this.retryCount = 0;
    }

    /**
     * 获取单例模式的ExpressAdManager对象
     *
     * @return ExpressAdManager对象
     */
    public static ExpressAdManager getInstance() {
        if (instance == null) {
            synchronized (ExpressAdManager.class) {
                if (instance == null) {
                    instance = new ExpressAdManager();
                }
            }
        }
        return instance;
    }

    /**
     * 告诉 expressManager 需要拉取多少广告
     * @param needAdSize 需要的广告数量
     */
    public void setNeedAdSize(int needAdSize) {
        this.needAdSize = needAdSize;
        // Setting the target starts a load at once, unless one is already running.
        if (!loading) {
            loadAd();
        }
    }

    /**
     * 加载广告
     */
    public void loadAd() {
        // Cleared first so that any early return below leaves no stale in-flight state.
        this.loading = false;

        // The config switch defaults to true; when it is off nothing is requested and waiting
        // positions get no ad.
        boolean listAdSwitch = SpUtils.getConfigValue("", "game_list_ad_switch",true, boolean.class);
        if (!listAdSwitch) {
            Log.d("gamesdk_expressFeedAdM", "loadAd gameListAdSwitch is false");
            return;
        }

        this.codeId = GameDataManager.getGameListFeedId();
        if (TextUtils.isEmpty(this.codeId)) {
            Log.d("gamesdk_expressFeedAdM", "loadAd gameListFeedId is empty");
            return;
        }
        if (this.adSlot == null) {
            // The default width is the screen width in dp minus 30, so 360 dp gives 330; 330 is
            // also the fallback when that result is not positive. A configured express size
            // replaces both dimensions; otherwise the height stays 0.
            float expressViewWidth = ScreenUtils.getScreenWidthDp(AppUtils.getContext()) - 30;
            if (expressViewWidth <= 0) {
                expressViewWidth = 330;
            }

            float expressViewHeight = 0;
            if (GameDataManager.getExpressViewSize() != null) {
                expressViewHeight = GameDataManager.getExpressViewSize().getExpress_height();
                expressViewWidth = GameDataManager.getExpressViewSize().getExpress_width();
            }
            this.adSlot = new AdSlot.Builder()
                    .setCodeId(this.codeId)
                    .setSupportDeepLink(true)
                    //模板广告期望的大小
                    .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                    .setImageAcceptedSize(600, 150)
                    .setAdCount(3)//请求广告数量
                    .build();

        }
        // A failed SDK call leaves adNative null and skips this load; the next call tries to
        // create it again.
        if (this.adNative == null) {
            try {
                this.adNative = TTAdSdk.getAdManager().createAdNative(AppUtils.getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.adNative == null) {
            return;
        }
        this.loading = true;
        Log.d("gamesdk_expressFeedAdM", "loadAd mCodeId:" + this.codeId+ " mNeedLoadAdSize: " + needAdSize);
        this.adNative.loadNativeExpressAd(this.adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                loading = false;
                Log.e("gamesdk_expressFeedAdM", "loadAd onError mTTAds.size: " + ads.size() + " mTryAdTime: " + retryCount + " code: " + code + " message: " + message);
                // Retries once, and only while some registered position still lacks an ad;
                // otherwise, or on a second failure, the count resets and code 21 is reported.
                if (retryCount < 1 && ads.size() < callbacks.size()) {
                    retryCount ++;
                    loadAd();
                } else {
                    retryCount = 0;
                    // 上报信息流广告加载错误
                    reportEvent((byte) 21);
                }
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> adList) {
                loading = false;
                if (adList == null || adList.size() == 0) {
                    // No fill counts as a failed load: retried once, then reported.
                    Log.d("gamesdk_expressFeedAdM", "loadAd onFeedAdLoad empty ad");
                    onError(20001, "empty ad");
                    return;
                }
                retryCount = 0;
                // New ads are appended, so earlier indices keep the ads already handed out.
                ads.addAll(adList);
                Log.d("gamesdk_expressFeedAdM", "loadAd onFeedAdLoad size: " + adList.size() + " total: " + ads.size());
                updateAds();
            }
        });
    }

    /**
     * 返回广告并展示，
     *
     * @param position 广告预期展示的位置，索引
     * @param callback 广告接口回调回传TTNativeExpressAd
     */
    public void showAd(int position, ExpressAdCallback callback) {
        if (callback == null) {
            return;
        }
        // A position asked for again gets the same ad object. Its latest callback replaces the one
        // registered before, so an ad loaded later goes to the current caller.
        int index = positions.indexOf(position);
        if (index > -1) {
            callbacks.set(index, callback);
            Log.i("gamesdk_expressFeedAdM", "showAd position: " + position + " index: " + index + " size: " + ads.size());
            if (ads.size() > index) {
                // 回调
                callback.onAdReady(ads.get(index));
                shownFlags.set(index, true);
            } else {
                // With no ad yet at this index, a load starts unless one is already running;
                // updateAds will deliver the ad to the callback just set.
                if (!loading) {
                    loadAd();
                }
            }
            return;
        }

        positions.add(position);
        callbacks.add(callback);
        shownFlags.add(false);

        // The position was absent, so this is the last index. For example, with positions 5 and 12
        // already held and three ads loaded, position 20 gets index 2 and receives ads.get(2) at
        // once.
        index = positions.indexOf(position);
        Log.i("gamesdk_expressFeedAdM", "showAd position: " + position + " newIndex: " + index + " size: " + ads.size());
        if (ads.size() > index) {
            // 回调
            callback.onAdReady(ads.get(index));
            shownFlags.set(index, true);
        } else {
            if (!loading) {
                loadAd();
            }
        }
    }

    /**
     * 更新广告
     */
    private void updateAds() {
        // Only indices below both sizes can be paired: 3 ads and 5 callbacks deliver indices 0 to
        // 2 and leave 3 and 4 waiting.
        int size = ads.size();
        int cbSize = callbacks.size();
        if (cbSize > 0) {
            for (int index = 0; index < size && index < cbSize; index++) {
                if (!shownFlags.get(index)) {
                    Log.i("gamesdk_expressFeedAdM", "updateAd position: " + positions.get(index) + " size: " + size);
                    callbacks.get(index).onAdReady(ads.get(index));
                    shownFlags.set(index, true);
                }
            }
        }
        // Keeps loading while the pool is smaller than needAdSize or than the number of positions.
        // With needAdSize 5, if each load returns three ads, a second load follows the first and
        // brings the total to 6.
        if (size < needAdSize || size < cbSize) {
            loadAd();
        }
    }

    /**
     * 销毁广告
     */
    public void destroyAd() {
        Log.i("gamesdk_expressFeedAdM", "destroyAd");
        // Clearing all four lists together keeps their indices aligned, and the next showAd starts
        // again from index 0.
        ads.clear();
        callbacks.clear();
        positions.clear();
        shownFlags.clear();
        adSlot = null;
        adNative = null;
    }

    /**
     * 游戏列表信息流广告 上报用户点击和展示事件
     * @param eventCode byte类型，广告展示或点击操作标
     */
    private void reportEvent(byte eventCode) {
        // Each report carries the current codeId; the only caller sends code 21 when loading has
        // failed for good.
        ReportBuilder reportBuilder = new ReportBuilder();
        reportBuilder.report("",this.codeId,"",eventCode,"游戏列表信息流","","模板信息流","今日头条");
    }

    public interface ExpressAdCallback {
        void onAdReady(TTNativeExpressAd ad);
    }
}
