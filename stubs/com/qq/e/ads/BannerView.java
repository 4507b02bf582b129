// Stand-in for the GDT (Tencent ad network) banner, an ad service not rebuilt here: a plain view
// that loads on loadAD (an empty position id fails) and reports receive, and a click when tapped.
package com.qq.e.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class BannerView extends TextView {
    public interface BannerADListener {
        void onADReceive();

        void onNoAD(String error);

        void onADClicked();
    }

    private final String posId;
    private final BannerADListener listener;

    public BannerView(Activity activity, String posId, final BannerADListener listener) {
        super(activity);
        this.posId = posId == null ? "" : posId;
        this.listener = listener;
        setText("GDT 横幅广告");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(20, 70, 160));
        setGravity(Gravity.CENTER);
        setMinHeight(120);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (posId.isEmpty()) {
                    setVisibility(View.GONE);
                    listener.onNoAD("no ad for an empty position id");
                } else {
                    setVisibility(View.VISIBLE);
                    listener.onADReceive();
                }
            }
        });
    }
}
