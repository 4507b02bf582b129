// Part of the stand-in for the JooMob ad SDK (com.uniplay.adsdk), an ad service not rebuilt here:
// a banner is a plain view; once a listener is set it loads, which fails for an empty app id, and
// then reports show, and a click when it is tapped.
package com.uniplay.adsdk;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class AdView extends TextView {
    private final String appId;

    public AdView(Activity activity, String appId) {
        super(activity);
        this.appId = appId == null ? "" : appId;
        setText("JooMob 横幅广告");
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.rgb(0, 110, 60));
        setGravity(Gravity.CENTER);
        setMinHeight(120);
    }

    public void setAdListener(final AdBannerListener listener) {
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClick();
            }
        });
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (appId.isEmpty()) {
                    setVisibility(View.GONE);
                    listener.onAdError("no ad for an empty app id");
                } else {
                    listener.onAdShow(AdView.this);
                }
            }
        });
    }
}
