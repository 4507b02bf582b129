// Stand-in for MiDong's video ad loader (an ad service, not rebuilt): a load is prepared when the
// SDK has an app id (AdManager.init) and fails with onNoAd otherwise; show() puts up a plain view
// for the video and reports show, click, complete and close in the order a viewer causes them.
package com.drabevia.sdk.mduisdk;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class MdVideoAdManager {
    public interface MdAdListener {
        void onNoAd();
        void onAdComplete();
        void onAdClose();
        void onVideoShow();
        void onAdPrepare();
        void onAdExreaClick();
        void onAdClick();
    }

    public static final long VIDEO_MS = 3000;
    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MdAdListener listener;
    private boolean prepared;

    public MdVideoAdManager(Activity activity) {
        this.activity = activity;
    }

    public void loadAd(final MdAdListener l) {
        listener = l;
        prepared = false;
        final String appId = AdManager.getInstance(activity).getValue(AdKeys.CID);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (appId.isEmpty()) {
                    Log.e("MdVideoAdManager", "no app id, no ad");
                    l.onNoAd();
                } else {
                    prepared = true;
                    l.onAdPrepare();
                }
            }
        });
    }

    public void show() {
        if (!prepared || listener == null) {
            return;
        }
        prepared = false;
        final MdAdListener l = listener;
        TextView view = new TextView(activity);
        view.setText("视频广告");
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.DKGRAY);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onAdClick();
            }
        });
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(view);
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface d) {
                handler.removeCallbacksAndMessages(null);
                l.onAdClose();
            }
        });
        dialog.show();
        l.onVideoShow();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                l.onAdComplete();
            }
        }, VIDEO_MS);
    }
}
