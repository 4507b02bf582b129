// Stand-in for the GDT (Tencent ad network) splash ad, an ad service not rebuilt here: the ad is
// fetched (an empty position id or no network answers no ad), shown as a plain view with a skip
// button in the container, and dismissed when skipped or after SHOW_MS.
package com.qq.e.ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class SplashAD {
    /**
     * The real GDT listener gets an AdError in onNoAD and also has onADTick for the countdown;
     * here onNoAD gets a String and there is no tick callback.
     */
    public interface SplashADListener {
        void onADPresent();

        void onADClicked();

        void onADDismissed();

        void onNoAD(String error);
    }

    public static final long SHOW_MS = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean dismissed;

    public SplashAD(final Activity activity, final ViewGroup container, final String posId, final SplashADListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!isOnline(activity)) {
                    listener.onNoAD("no ad: no network");
                    return;
                }
                if (posId == null || posId.isEmpty()) {
                    listener.onNoAD("no ad for an empty position id");
                    return;
                }
                FrameLayout view = new FrameLayout(activity);
                TextView ad = new TextView(activity);
                ad.setText("GDT 开屏广告");
                ad.setTextColor(Color.WHITE);
                ad.setBackgroundColor(Color.rgb(20, 70, 160));
                ad.setGravity(Gravity.CENTER);
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onADClicked();
                    }
                });
                view.addView(ad);
                Button skip = new Button(activity);
                skip.setText("跳过");
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss(listener);
                    }
                });
                view.addView(skip, new FrameLayout.LayoutParams(-2, -2, Gravity.END));
                container.addView(view);
                listener.onADPresent();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss(listener);
                    }
                }, SHOW_MS);
            }
        });
    }

    private void dismiss(SplashADListener listener) {
        if (!dismissed) {
            dismissed = true;
            handler.removeCallbacksAndMessages(null);
            listener.onADDismissed();
        }
    }

    static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
