/*
 * Reads the game SDK's app id, host and three ad slot ids from the application's manifest
 * meta-data and initializes CmGameSdk with them as soon as an instance is constructed. If the app
 * id is missing or empty, it logs an error and skips SDK setup entirely.
 */
package com.tallator.cmgame;

import android.app.Application;
import android.util.Log;

import com.tallator.utils.UtilSystem;
import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;

public class CMGame {
    private Application application;
    public CMGame(Application application){
        this.application = application;
        init();
    }

    public void init() {
        String cmAppId = UtilSystem.getApplicationMetaData(application, "cm_game_app_id");
        // Only the app id is required; the host and slot ids are passed on unchecked, even if
        // absent.
        if (cmAppId == null || cmAppId.equals("")) {
            Log.e("cmgamesdk","cmAppId is empty");
            return;
        }
        String cmGameHostUrl = UtilSystem.getApplicationMetaData(application, "cm_game_host_url");
        CmGameAppInfo cmGameAppInfo = new CmGameAppInfo();
        cmGameAppInfo.setAppId(cmAppId);
        cmGameAppInfo.setAppHost(cmGameHostUrl);
        CmGameAppInfo.TTInfo ttInfo = new CmGameAppInfo.TTInfo();
        ttInfo.setRewardVideoId(getCodeId("cm_game_reward_id"));
        ttInfo.setFullVideoId(getCodeId("cm_game_full_id"));
        ttInfo.setGameListExpressFeedId(getCodeId("cm_game_feed_id"));
        cmGameAppInfo.setTtInfo(ttInfo);
        // The TTInfo slot ids are attached before this call, because the whole app info object
        // goes to the SDK in one step.
        cmGameAppInfo.setRewarded(true);
        CmGameSdk.initCmGameSdk(application, cmGameAppInfo
                , new CmGameImageLoader(), true);
        Log.d("cmgamesdk", "current sdk version : " + CmGameSdk.getVersion());
    }

    String getCodeId(String key){
        return UtilSystem.getApplicationMetaData(application,  key);
    }
}
