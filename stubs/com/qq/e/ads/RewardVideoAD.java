// Stand-in for the GDT (Tencent ad network) reward video, an ad service not rebuilt here: loadAD
// fails for an empty position id, else reports load; showAD puts up a plain view, reports show,
// then video complete and reward after VIDEO_MS, and close when the viewer closes it.
package com.qq.e.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class RewardVideoAD {
    /**
     * The real GDT listener gets an AdError in onError and also has click, exposure and
     * video-cached callbacks; this one gets a String and has only these six.
     */
    public interface RewardVideoADListener {
        void onADLoad();

        void onADShow();

        void onVideoComplete();

        void onReward();

        void onADClose();

        void onError(String error);
    }

    public static final long VIDEO_MS = 3000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Activity activity;
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;

    public RewardVideoAD(Activity activity, String posId, RewardVideoADListener listener) {
        this.activity = activity;
        this.posId = posId == null ? "" : posId;
        this.listener = listener;
    }

    public void loadAD() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (posId.isEmpty()) {
                    listener.onError("no video for an empty position id");
                } else {
                    loaded = true;
                    listener.onADLoad();
                }
            }
        });
    }

    public void showAD() {
        if (!loaded) {
            listener.onError("no video loaded");
            return;
        }
        loaded = false;
        TextView view = new TextView(activity);
        view.setText("GDT 激励视频");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                handler.removeCallbacksAndMessages(null);
                listener.onADClose();
            }
        });
        dialog.show();
        listener.onADShow();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                listener.onReward();
            }
        }, VIDEO_MS);
    }
}
