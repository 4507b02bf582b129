/*
 * Singleton that fetches batches of feed ads for the game list and hands each list position its
 * own ad. showAd registers each new position at the next index of three parallel lists: position,
 * callback and shown flag. It receives the ad at the same index in feedAds, at once if loaded or
 * else when a later load delivers it through updateAds. Each request asks for three ads and
 * appends them. updateAds keeps requesting until feedAds covers both needAdSize and the number of
 * registered positions. A failed or empty load is retried once, and destroyAd clears the lists,
 * slot and native loader.
 */
package com.cmcm.cmgame.feedad;

import android.text.TextUtils;
import android.util.Log;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.cmcm.cmgame.gamedata.GameDataManager;
import com.cmcm.cmgame.report.ReportBuilder;
import com.cmcm.cmgame.utils.AppUtils;
import com.cmcm.cmgame.utils.SpUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏列表页信息流广告管理类
 */
public class ListFeedAdManager {
    private static final String TAG = "gamesdk_ttListFeedAdM";
    private static ListFeedAdManager instance;
    private AdSlot adSlot;
    private TTAdNative adNative;
    /**
     * Only ever appended to until destroyAd, so the ad at index i stays matched to the i-th
     * registered position.
     */
    private List<TTFeedAd> feedAds = new ArrayList<>();
    /**
     * callbacks, positions and shownFlags are parallel lists that grow together in showAd and are
     * cleared together in destroyAd.
     */
    private List<FeedAdCallback> callbacks = new ArrayList<>();
    private List<Integer> positions = new ArrayList<>();
    private List<Boolean> shownFlags = new ArrayList<>();
    /**
     * updateAds keeps loading while fewer ads than this have arrived.
     */
    private int needAdSize; //需要广告的张数
    private String codeId;
    /**
     * True only while a request is pending; setNeedAdSize and showAd check it before starting a
     * load.
     */
    private boolean loading = false;
    private int retryCount = 0; //重试次数

    private ListFeedAdManager() {

    }

    public static ListFeedAdManager getInstance() {
        if (instance == null) {
            synchronized (ListFeedAdManager.class) {
                if (instance == null) {
                    instance = new ListFeedAdManager();
                }
            }
        }
        return instance;
    }

    public void setNeedAdSize(int size) {
        this.needAdSize = size;
        if (!loading) {
            loadAd();
        }
    }

    public void loadAd() {
        // Cleared on entry so that any early return below leaves no request marked as pending; it
        // becomes true only once a request is actually sent.
        loading = false;
        // The switch is read with true as the fallback argument; when it is off, nothing is
        // requested.
        boolean listAdSwitch = SpUtils.getConfigValue("", "game_list_ad_switch", true, boolean.class);
        if (!listAdSwitch) {
            Log.d(TAG, "loadAd gameListAdSwitch is false");
            return;
        }
        // Refreshed on every load, but the slot keeps the code id it was built with until
        // destroyAd clears it.
        codeId = GameDataManager.getGameListFeedId();

        if (TextUtils.isEmpty(codeId)) {
            Log.d(TAG, "loadAd gameListFeedId is empty");
            return;
        }
        if (adSlot == null) {
            adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setSupportDeepLink(true)
                    .setImageAcceptedSize(600, 150)
                    .setRewardName("金币") //奖励的名称
                    .setRewardAmount(3)  //奖励的数量
                    .setAdCount(3) //请求广告数量
                    .setUserID("user123")//用户id
                    .build();
        }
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
        loading = true;
        Log.d(TAG, "loadAd mCodeId:" + codeId + " mNeedLoadAdSize: " + needAdSize);
        //请求广告
        adNative.loadFeedAd(adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                loading = false;
                Log.e(TAG, "loadAd onErrormTTAds.size: " + feedAds.size() + " mTryAdTime: " + retryCount + " code: " + code + " message: " + message);
                // Retries only on the first failure and only while registered positions outnumber
                // ads. For example, with 2 ads, 3 positions and a count of 0, it loads again; a
                // second failure resets the count and reports type 21.
                if (retryCount < 1 && feedAds.size() < callbacks.size()) {
                    retryCount++;
                    loadAd();
                } else {
                    retryCount = 0;
                    reportError((byte) 21);
                }
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> ads) {
                loading = false;
                // An empty response counts as a failed load, so it is retried once at most. Only a
                // response with ads resets the counter.
                if (ads == null || ads.size() == 0) {
                    Log.d(TAG, "loadAd onFeedAdLoad empty ad");
                    onError(20001, "empty ad");
                    return;
                }
                retryCount = 0;
                // Appending keeps ads already handed out at their indices.
                feedAds.addAll(ads);
                Log.d(TAG, "loadAd onFeedAdLoad size: " + ads.size() + " total: " + feedAds.size());
                updateAds();
            }
        });
    }

    public void showAd(int position, FeedAdCallback callback) {
        if (callback == null) {
            return;
        }
        // The index is the order of first registration: if positions 5 then 2 register, 5 gets
        // index 0 and 2 gets index 1.
        int index = positions.indexOf(position);
        if (index > -1) {
            // The latest callback replaces the earlier one, so a later load reaches this caller.
            callbacks.set(index, callback);
            Log.i(TAG, "showAd position: " + position + " index: " + index + " size: " + feedAds.size());
            // A position seen before gets its ad handed over again on every call and is marked
            // shown.
            if (feedAds.size() > index) {
                callback.onFeedAdReady(feedAds.get(index));
                shownFlags.set(index, true);
            } else {
                if (!loading) {
                    loadAd();
                }
            }
        } else {
            positions.add(position);
            callbacks.add(callback);
            shownFlags.add(false);
            // The position was absent and has just been appended, so this equals the last index.
            int newIndex = positions.indexOf(position);
            Log.i(TAG, "showAd position: " + position + " newIndex: " + newIndex + " size: " + feedAds.size());
            if (feedAds.size() > newIndex) {
                callback.onFeedAdReady(feedAds.get(newIndex));
                shownFlags.set(newIndex, true);
            } else {
                if (!loading) {
                    loadAd();
                }
            }
        }
    }

    /**
     * Delivers each ad whose index is below both the ad count and the callback count and whose
     * position has not yet been served. For example, 3 ads and 5 positions serve indices 0 to 2 if
     * unshown, then load again because 3 < 5.
     */
    private void updateAds() {
        int size = feedAds.size();
        int taskSize = callbacks.size();
        if (taskSize > 0) {
            for (int i = 0; i < size && i < taskSize; i++) {
                if (!shownFlags.get(i)) {
                    //如果没显示，则调用一下回调
                    Log.i(TAG, "updateAd position: " + positions.get(i) + " size: " + size);
                    callbacks.get(i).onFeedAdReady(feedAds.get(i));
                    shownFlags.set(i, true);
                }
            }
        }
        if (size < needAdSize || size < taskSize) {
            loadAd();
        }
    }

    /**
     * loading, retryCount and needAdSize keep their values; a response still pending appends to
     * the emptied ad list.
     */
    public void destroyAd() {
        Log.i(TAG, "destroyAd");
        feedAds.clear();
        callbacks.clear();
        positions.clear();
        shownFlags.clear();
        adSlot = null;
        adNative = null;
    }

    private void reportError(byte type) {
        ReportBuilder builder = new ReportBuilder();
        // Used only for load failures (type 21); the scene name is empty here.
        builder.report("", codeId, "", type, "游戏列表信息流", "", "信息流", "今日头条");
    }

    public interface FeedAdCallback {
        void onFeedAdReady(TTFeedAd ad);
    }
}
