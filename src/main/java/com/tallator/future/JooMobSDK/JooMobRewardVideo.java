/*
 * Loads and plays a rewarded video through the uniplay VideoAd singleton and reports a finished
 * video to the Unity side. load initializes the singleton only when the app id changes. It then
 * plays at once if a video is ready, or starts a load whose onVideoAdReady callback plays it.
 * onVideoAdComplete sends a reward event with ret set to 1, failures are logged and shown as a
 * toast, and the other callbacks only log.
 */
package com.tallator.future.JooMobSDK;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.branoza.Event;
import com.branoza.EventID;
import com.branoza.UnityInterface;
import com.uniplay.adsdk.VideoAd;
import com.uniplay.adsdk.VideoAdListener;
import com.uniplay.adsdk.imp.OnVideoLPGListener;

import java.util.HashMap;
import java.util.Map;

public class JooMobRewardVideo implements VideoAdListener {
    public static JooMobRewardVideo Instance;
    private Activity mActivity;
    /**
     * Holds the id of the last init; load repeats init only when the requested id differs, so
     * repeated loads with one id reuse the same setup.
     */
    private String lastRewardAppId = "";

    public JooMobRewardVideo(Activity activity) {
        Instance = this;
        mActivity = activity;
    }

    public void load(String appId) {
        if (!lastRewardAppId.equals(appId)) {
            VideoAd.getInstance().init(mActivity, appId, this);
            VideoAd.getInstance().setOnLPGClickListener(new OnVideoLPGListener() {
                @Override
                public void onVideoLPGClickListener() {
                    Log.i(getClass().getName(), "onVideoLPGClickListener ");
                }
            });
            lastRewardAppId = appId;
        }


        // A video already cached by an earlier load plays immediately; otherwise playback waits
        // for onVideoAdReady.
        if (VideoAd.getInstance().isVideoReady()) {
            VideoAd.getInstance().playVideoAd();
        } else {
            VideoAd.getInstance().loadVideoAd();
        }
    }


    /**
     * 视频播放开始
     */
    @Override
    public void onVideoAdStart() {
        Log.i(getClass().getName(), "onVideoAdStart");
    }

    /**
     * 视频正在播放
     */
    @Override
    public void onVideoAdProgress(int progress, int max) {
        Log.i(getClass().getName(), "onVideoAdProgress " + progress + " max " + max);
    }

    /**
     * 视频播放错误
     *
     * @param s
     */
    @Override
    public void onVideoAdFailed(String s) {
        Log.e(getClass().getName(), "onVideoAdFailed " + s);
        Toast.makeText(mActivity, "error:" + s, Toast.LENGTH_SHORT).show();
    }

    /**
     * 视频播放完毕
     */
    @Override
    public void onVideoAdComplete() {
        Log.i(getClass().getName(), "onVideoAdComplete ");
        Map<String, Object> argc = new HashMap<>();
        argc.put("ret", 1);
        // Sent only on completion, not on close, so a video closed early produces no reward
        // message.
        UnityInterface.SendMessageToUnity(Event.GenerateJson(EventID.EVENT_ID_REWARD_JOOMOB, argc));
    }

    /**
     * 视频关闭
     */
    @Override
    public void onVideoAdClose() {
        Log.i(getClass().getName(), "onVideoAdClose ");
    }

    /**
     * 视频准备播放
     */
    @Override
    public void onVideoAdReady() {
        Log.e("VideoActivity", "onVideoAdReady ");
        // Playing from this callback means a successful loadVideoAd starts playback without a
        // second load call.
        VideoAd.getInstance().playVideoAd();
    }


}
