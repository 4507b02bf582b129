// Part of the stand-in for the JooMob ad SDK (com.uniplay.adsdk): reward video callbacks.
package com.uniplay.adsdk;

public interface VideoAdListener {
    void onVideoAdStart();

    void onVideoAdProgress(int progress, int max);

    void onVideoAdFailed(String s);

    void onVideoAdComplete();

    void onVideoAdClose();

    void onVideoAdReady();
}
