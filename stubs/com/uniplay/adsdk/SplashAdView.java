// Part of the stand-in for the JooMob ad SDK (com.uniplay.adsdk), an ad service not rebuilt here:
// the splash loads (an empty id fails), shows a plain view with a skip button in the container,
// and is dismissed when skipped or after SHOW_MS. With no network the load fails.
package com.uniplay.adsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SplashAdView extends FrameLayout {
    public static final long SHOW_MS = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SplashAdListener listener;
    private boolean dismissed;

    public SplashAdView(Activity activity, final ViewGroup container, final String id, SplashAdListener l) {
        super(activity);
        listener = l;
        TextView ad = new TextView(activity);
        ad.setText("JooMob 开屏广告");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0, 110, 60));
        ad.setGravity(Gravity.CENTER);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSplashAdClick();
            }
        });
        addView(ad);
        Button skip = new Button(activity);
        skip.setText("跳过");
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        addView(skip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END));
        final android.net.NetworkInfo net = ((android.net.ConnectivityManager) activity
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (net == null || !net.isConnected()) {
                    listener.onSplashAdFailed("no ad: no network");
                    return;
                }
                if (id == null || id.isEmpty()) {
                    listener.onSplashAdFailed("no ad for an empty id");
                    return;
                }
                container.addView(SplashAdView.this);
                listener.onSplashAdShow();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, SHOW_MS);
            }
        });
    }

    private void dismiss() {
        if (!dismissed) {
            dismissed = true;
            handler.removeCallbacksAndMessages(null);
            listener.onSplashAdDismiss();
        }
    }
}
