// Part of the stand-in for the JooMob ad SDK (com.uniplay.adsdk): banner callbacks.
package com.uniplay.adsdk;

public interface AdBannerListener {
    void onAdShow(Object o);

    void onAdClick();

    void onAdError(String s);
}
