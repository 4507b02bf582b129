/*
 * Creates one Handler bound to the main looper on first use. getInstance is synchronized, so
 * concurrent first calls still share a single instance.
 */
package com.vallavan.lib.leto.api.ad;

import android.os.Handler;
import android.os.Looper;

/**
 * The shared handler of the main thread.
 */
public class MainHandler extends Handler {
    private static MainHandler instance;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static synchronized MainHandler getInstance() {
        if (instance == null) {
            instance = new MainHandler();
        }
        return instance;
    }
}
