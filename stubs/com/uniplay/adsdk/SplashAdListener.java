// Part of the stand-in for the JooMob ad SDK (com.uniplay.adsdk): splash callbacks.
package com.uniplay.adsdk;

public interface SplashAdListener {
    void onSplashAdShow();

    void onSplashAdClick();

    void onSplashAdFailed(String s);

    void onSplashAdDismiss();
}
