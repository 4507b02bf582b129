/*
 * Loads a rewarded video for a placement id, plays it the moment it has loaded, and passes on only
 * the reward event. load builds a fresh RewardVideoAD on the UI thread with the static Instance as
 * its listener, so the constructor must have run first. The RewardVideoAD callbacks then arrive
 * here, and onADLoad relies on rewardVideoAD already holding the object that load created.
 */
package com.tallator.future.GDTSDK;

import android.app.Activity;
import android.util.Log;

import com.branoza.Event;
import com.branoza.EventID;
import com.branoza.UnityInterface;
import com.qq.e.ads.RewardVideoAD;

import java.util.HashMap;
import java.util.Map;

public class GDTRewardVideo implements RewardVideoAD.RewardVideoADListener {
    /**
     * Set by the constructor, so the most recently built object is the listener that every later
     * load passes in.
     */
    public static GDTRewardVideo Instance;
    private Activity mActivity;
    private RewardVideoAD rewardVideoAD;

    public GDTRewardVideo(Activity activity) {
        Instance = this;
        mActivity = activity;
    }

    public void load(final String posId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each call replaces the previous ad object, so onADLoad shows whichever request
                // was made last.
                rewardVideoAD = new RewardVideoAD(mActivity, posId, Instance);
                rewardVideoAD.loadAD();
            }
        });
    }

    // Plays as soon as the video has loaded.
    @Override
    public void onADLoad() {
        Log.i("GDTRewardVideo", "onADLoad");
        rewardVideoAD.showAD();
    }

    @Override
    public void onADShow() {
        Log.i("GDTRewardVideo", "onADShow");
    }

    @Override
    public void onVideoComplete() {
        Log.i("GDTRewardVideo", "onVideoComplete");
    }

    /**
     * The reward goes to Unity only here, with ret set to 1; closing or failing sends nothing.
     */
    @Override
    public void onReward() {
        Map<String, Object> argc = new HashMap<>();
        argc.put("ret", 1);
        UnityInterface.SendMessageToUnity(Event.GenerateJson(EventID.EVENT_ID_REWARD_GDT, argc));
    }

    @Override
    public void onADClose() {
        Log.i("GDTRewardVideo", "onADClose");
    }

    @Override
    public void onError(String error) {
        Log.e("GDTRewardVideo", "onError " + error);
    }
}
