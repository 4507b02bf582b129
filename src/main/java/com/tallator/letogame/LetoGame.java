/*
 * Initialises the Leto game-center SDK when constructed with the application, and opens its game
 * center over Unity's current activity on request. Initialisation runs only when the MGC_APPID
 * meta-data reads non-zero. Otherwise bInited stays false, and showGameCenter shows a toast
 * instead of starting anything.
 */
package com.tallator.letogame;

import android.app.Application;

import com.tallator.utils.TToast;
import com.tallator.utils.UtilSystem;
import com.vallavan.lib.leto.Leto;
import com.unity3d.player.UnityPlayer;

/**
 * Holds the most recent instance in Instance so that UtilSystem.startLetoGameCenter can reach it;
 * MainApplication constructs it at start.
 */
public class LetoGame {

    public static LetoGame Instance;
    private Application application;
    private boolean bInited;
    public  LetoGame(Application application){
        Instance=this;
        this.application=application;
        init();
    }
    /**
     * 初始化sdk
     */
    public void init() {
        int appid = UtilSystem.getApplicationMeataInt(application, "MGC_APPID");

        if (appid != 0) {
            Leto.setDebugMode(true);

            Leto.init(application);
            bInited = true;
        }
    }
    public void showGameCenter() {
        if (!bInited) {
            TToast.showToast("未初始化，先配置MGC_APPID");
            return;
        }
        Leto.getInstance().startGameCenter(UnityPlayer.currentActivity);
    }
}
