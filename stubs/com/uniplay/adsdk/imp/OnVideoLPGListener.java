// Part of the stand-in for the JooMob ad SDK (com.uniplay.adsdk): a click on the video's landing page.
package com.uniplay.adsdk.imp;

public interface OnVideoLPGListener {
    void onVideoLPGClickListener();
}
