// Stand-in for the CSJ (Pangle) ad SDK entry point: init keeps the config and makes the manager.
// Not the real SDK; ads come from the plain stand-in loader in TTAdManager.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager sManager;

    public static TTAdManager init(Context context, TTAdConfig config) {
        sManager = new TTAdManager(context.getApplicationContext(), config);
        return sManager;
    }

    /** Null until init ran. */
    public static TTAdManager getAdManager() {
        return sManager;
    }
}
