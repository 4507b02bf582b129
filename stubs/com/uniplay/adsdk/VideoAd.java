// Part of the stand-in for the JooMob ad SDK (com.uniplay.adsdk), an ad service not rebuilt here:
// init resets the SDK for an app id; a load (an empty app id fails) keeps one video ready; a play
// shows a plain view and reports start, progress and complete over VIDEO_MS, then close when the
// viewer closes it. After each play the next video is fetched in the background and kept ready.
package com.uniplay.adsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import com.uniplay.adsdk.imp.OnVideoLPGListener;

public class VideoAd {
    public static final int VIDEO_MS = 3000;
    private static VideoAd instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Activity activity;
    private String appId = "";
    private VideoAdListener listener;
    private boolean ready;
    private Dialog dialog;

    public static synchronized VideoAd getInstance() {
        if (instance == null) {
            instance = new VideoAd();
        }
        return instance;
    }

    public void init(Activity activity, String appId, VideoAdListener listener) {
        this.activity = activity;
        this.appId = appId == null ? "" : appId;
        this.listener = listener;
        ready = false;
    }

    public void setOnLPGClickListener(OnVideoLPGListener l) {
    }

    public boolean isVideoReady() {
        return ready;
    }

    public void loadVideoAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (appId.isEmpty()) {
                    listener.onVideoAdFailed("no video for an empty app id");
                } else {
                    ready = true;
                    listener.onVideoAdReady();
                }
            }
        });
    }

    public void playVideoAd() {
        if (!ready) {
            listener.onVideoAdFailed("no video ready");
            return;
        }
        ready = false;
        final VideoAdListener l = listener;
        TextView view = new TextView(activity);
        view.setText("JooMob 视频广告");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                handler.removeCallbacksAndMessages(null);
                l.onVideoAdClose();
                // the next video is fetched while the viewer is back in the app
                ready = !appId.isEmpty();
            }
        });
        dialog.show();
        l.onVideoAdStart();
        for (int s = 1; s <= VIDEO_MS / 1000; s++) {
            final int progress = s;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    l.onVideoAdProgress(progress, VIDEO_MS / 1000);
                    if (progress == VIDEO_MS / 1000) {
                        l.onVideoAdComplete();
                    }
                }
            }, s * 1000L);
        }
    }
}
