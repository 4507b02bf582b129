/*
 * Everything here runs once per process, on the main thread, in the order written.
 */
package com.tallator;

import android.app.Application;
import android.util.Log;

import com.tallator.cmgame.CMGame;
import com.tallator.letogame.LetoGame;
import com.tallator.mta.MyMTA;
import com.tallator.utils.TToast;

/**
 * Sets the SDKs going before any screen: the CSJ ad SDK (TTAdManagerHolder needs the
 * Application), MTA, the CM game centre and the Leto game centre.
 */
public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        TToast.init(this);
        TTAdManagerHolder.init(this);
        MyMTA.init(this);
        // The two game-centre objects are built only for what their constructors do; no reference
        // is kept.
        new CMGame(this);
        new LetoGame(this);
        Log.i("Unity", "MainApplication onCreate");
    }
}
