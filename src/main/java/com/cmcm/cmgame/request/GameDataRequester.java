/*
 * Fetches the SDK's remote configuration and reports play data, each method returning at once
 * after queuing a named task on TaskRunner, with failures only logged. The game-info and
 * classify-tab fetches compare the response with what GameInfoCache holds, by their Gson JSON.
 * Only when these differ do they save it to the cache, write it to a file and send a local
 * broadcast so that screens reload. The ad-config and quit-recommend fetches store any non-empty
 * body without comparing. login puts the returned uid and token into UserSession, and both report
 * methods then read that token for their common block.
 */
package com.cmcm.cmgame.request;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.IGameAccountCallback;
import com.cmcm.cmgame.cache.GameInfoCache;
import com.cmcm.cmgame.gamedata.GameDataResponse;
import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.cmcm.cmgame.gamedata.bean.CmQuitRecommendInfo;
import com.cmcm.cmgame.utils.AppUtils;
import com.cmcm.cmgame.utils.CacheFileUtil;
import com.cmcm.cmgame.utils.DensityUtils;
import com.cmcm.cmgame.utils.HttpClient;
import com.cmcm.cmgame.utils.PathUtil;
import com.cmcm.cmgame.utils.TaskRunner;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONObject;

/**
 * 游戏数据请求器
 */
public class GameDataRequester {

    /**
     * The endpoint URLs are built once when the class loads, so values AppUtils.getBaseUrl()
     * returns after that are not picked up.
     */
    private static final String gameInfoUrl = AppUtils.getBaseUrl()
            + "/xyx_sdk/config/get_game_info";

    private static final String classifyTabsUrl = AppUtils.getBaseUrl()
            + "/xyx_sdk/config/get_style3_tabs";

    private static final String supportUrl = AppUtils.getBaseUrl()
            + "/xyx_sdk/config/support";


    private static final String loginUrl = AppUtils.getBaseUrl()
            + "/xyx_sdk/user/login";

    /**
     * The report hosts do not use the base URL; AppUtils.isDebug() picks the test or production
     * host, and it too is read only once, at class load.
     */
    private static final String gameTimeReportUrl = (AppUtils.isDebug() ?
            "http://reward-test.example" : "https://reward.example")
            + "/xyxjili/gametime_report";

    private static final String gameDataReportUrl = (AppUtils.isDebug() ?
            "http://reward-test.example" : "https://reward.example")
            + "/xyxjili/gamedata/report";

    /**
     * 获取游戏信息，不包含分类TAB信息
     */
    public static void fetchGameData() {
        // When the base URL did not give the joined URL an http: or https: scheme, no task is
        // queued and the URL is logged instead.
        if (!TextUtils.isEmpty(gameInfoUrl)
                && (gameInfoUrl.startsWith("http:") || gameInfoUrl.startsWith("https:"))) {
            TaskRunner.execute(new TaskRunner.Task() {

                @Override
                public String getName() {
                    return "getGameData";
                }

                @Override
                public void run() {
                    try {
                        // The initial capacity of 3 fits the three query parameters; ver is always
                        // sent as 0 and uid as a decimal string.
                        Map<String, Object> params = new HashMap<>(3);
                        params.put("app_id", AppUtils.getAppId());
                        params.put("ver", 0);
                        params.put("uid", Long.toString(AppUtils.getUid()));

                        GameDataResponse.GameInfoResponse response = HttpClient.get(gameInfoUrl,
                                params, GameDataResponse.GameInfoResponse.class);


                        // A null response and one whose isSuccess() is false are only logged, and
                        // the cache, the file and the UI stay as they were.
                        if (response != null) {
                            if (response.isSuccess()) {
                                CmGameSdkInfo oldGameInfo = GameInfoCache.getGameInfo();

                                CmGameSdkInfo newGameInfo = response.getData();

                                // The values are compared by their serialized JSON rather than
                                // equals(), so the bean classes need no equals(). Gson turns a
                                // null cache value into "null", so any non-null response counts as
                                // new.
                                boolean isEqual = TextUtils.equals(new Gson().toJson(oldGameInfo), new Gson().toJson(newGameInfo));
                                //判断一下网络请求下来的数据和本地缓存的数据是否一样
                                if (!isEqual){
                                    Log.i("gamesdk_GameData", "getGameData success and net data is not equal to local data");
                                    //切换数据
                                    newGameInfo.setFromRemote(true);
                                    // The in-memory cache is saved before the broadcast below, so
                                    // receivers that read GameInfoCache when it arrives get the
                                    // new value.
                                    GameInfoCache.saveGameInfo(newGameInfo);
                                    //把网络请求到的数据更新到本地缓存中
                                    File cacheDir = CacheFileUtil.getCacheDir(AppUtils.getContext());
                                    // The file name is appended straight to
                                    // PathUtil.getParentPath's result. With no cache directory
                                    // only the file write is skipped; the cache update and the
                                    // broadcast still happen.
                                    if (cacheDir != null) {
                                        CacheFileUtil.writeString(
                                                PathUtil.getParentPath(cacheDir.getPath()) + "cmgamenetinfo.json",
                                                new Gson().toJson(newGameInfo));
                                    }
                                    //通过广播通知前端更新界面
                                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppUtils.getContext());
                                    // LocalBroadcastManager delivers only to receivers registered
                                    // in this process.
                                    localBroadcastManager.sendBroadcast(new Intent("action_game_info_update"));
                                } else {
                                    Log.i("gamesdk_GameData", "getGameData success and net data is equal to local data");
                                }


                            } else {
                                // The server answered but refused; its ret code is logged and the
                                // old data stays in use.
                                Log.e("gamesdk_GameData", "Request " + gameInfoUrl + " error and ret:" + response.getRet().getCode());
                            }
                        } else {
                            Log.e("gamesdk_GameData", "Request " + gameInfoUrl + " error");
                        }
                    } catch (Exception e) {
                        // Any exception in the task, including one from Gson or the file write,
                        // ends it with a log line and nothing is retried.
                        Log.e("gamesdk_GameData", "GetGameData error", e);
                    }
                }
            });
        } else {
            Log.i("gamesdk_GameData","getGameData error and url: "+gameInfoUrl);
        }

    }

    /**
     * 只获取游戏分类
     */
    public static void fetchGameClassifyData() {
        // The flow matches fetchGameData, but with the classify-tab types, their own cache slot,
        // their own file name and their own broadcast action.
        if (!TextUtils.isEmpty(classifyTabsUrl)
                && (classifyTabsUrl.startsWith("http:") || classifyTabsUrl.startsWith("https:"))) {

            TaskRunner.execute(new TaskRunner.Task() {
                @Override
                public String getName() {
                    return "getGameClassifyData";
                }

                @Override
                public void run() {
                    try {
                        Map<String, Object> params = new HashMap<>(3);
                        params.put("app_id", AppUtils.getAppId());
                        params.put("ver", 0);
                        params.put("uid", Long.toString(AppUtils.getUid()));

                        GameDataResponse.GameClassifyResponse response = HttpClient.get(classifyTabsUrl,
                                params, GameDataResponse.GameClassifyResponse.class);


                        if (response != null) {
                            if (response.isSuccess()) {
                                CmGameClassifyTabsInfo oldClassifyTabsInfo = GameInfoCache.getClassifyTabsInfo();
                                CmGameClassifyTabsInfo newClassifyTabsInfo = response.getData();

                                // As in fetchGameData, a cached null serializes to "null", so the
                                // first real response always takes effect.
                                boolean isEqual = TextUtils.equals(new Gson().toJson(oldClassifyTabsInfo), new Gson().toJson(newClassifyTabsInfo));
                                //判断一下网络请求下来的数据和本地缓存的数据是否一样
                                if (!isEqual){
                                    Log.i("gamesdk_GameData", "getGameClassifyData success and net data is not equal to local data");
                                    //切换数据
                                    newClassifyTabsInfo.setFromRemote(true);
                                    // The cache is saved before the broadcast, so listeners
                                    // reading GameInfoCache see the new tabs.
                                    GameInfoCache.saveClassifyTabsInfo(newClassifyTabsInfo);
                                    //把网络请求到的数据更新到本地缓存中
                                    File cacheDir = CacheFileUtil.getCacheDir(AppUtils.getContext());
                                    if (cacheDir != null) {
                                        CacheFileUtil.writeString(
                                                PathUtil.getParentPath(cacheDir.getPath()) + "cmgamenet_classify_info_1.json",
                                                new Gson().toJson(newClassifyTabsInfo));
                                    }
                                    //通过广播通知前端更新界面
                                    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(AppUtils.getContext());
                                    localBroadcastManager.sendBroadcast(new Intent("action_game_classify_tabs_info_update"));
                                } else {
                                    Log.i("gamesdk_GameData", "getGameClassifyData success and net data is equal to local data");
                                }
                            } else {
                                Log.e("gamesdk_GameData", "Request " + classifyTabsUrl + " error and ret:" + response.getRet().getCode());
                            }
                        } else {
                            Log.e("gamesdk_GameData", "Request " + classifyTabsUrl + " error");
                        }
                    } catch (Exception e) {
                        Log.e("gamesdk_GameData", "GetGameClassifyData error", e);
                    }
                }
            });
        }else {
            Log.i("gamesdk_GameData","getGameClassifyData error and url: "+classifyTabsUrl);
        }
    }


    /**
     * 获取广告配置
     *
     * @param isDefault 是否请求默认的广告配置
     */

    public static void fetchGameAdConfig(String gid, boolean isDefault) {
        // When isDefault is true, gid is ignored. Otherwise gid is placed in the path by string
        // concatenation, so a null gid becomes the text "null".
        final String url = isDefault ? "https://config.example/gamesdk/default/cmgamesdk_ad_config.json" :
                "https://config.example/gamesdk/" + gid + "/cmgamesdk_ad_config.json";
        TaskRunner.execute(new TaskRunner.Task() {
            @Override
            public String getName() {
                return "getGameAdConfigData";
            }

            @Override
            public void run() {
                try {

                    // The raw body is kept so that the same text is parsed into the bean and
                    // written to disk unchanged.
                    String result = HttpClient.getString(url, null, null);

                    Log.i("gamesdk_GameData", "getGameAdConfigData got response:" + result.length());

                    if (!TextUtils.isEmpty(result)) {
                        // Unlike the game info, nothing is compared: every non-empty body replaces
                        // the cached ad config and the file, and no broadcast is sent.
                        CmGameAdConfig adConfig = new Gson().fromJson(result, CmGameAdConfig.class);
                        adConfig.setFromRemote(true);
                        GameInfoCache.saveAdConfig(adConfig);
                        File cacheDir = CacheFileUtil.getCacheDir(AppUtils.getContext());
                        if (cacheDir != null) {
                            // The raw body is written rather than the bean re-serialized, so the
                            // file keeps fields the bean does not map.
                            CacheFileUtil.writeString(
                                    PathUtil.getParentPath(cacheDir.getPath()) + "cmgamenet_ad_config.json",
                                    result);
                        }
                    }


                } catch (Exception e) {
                    Log.e("gamesdk_GameData", "GetGameAdConfigData error", e);
                }
            }
        });
    }

    /**
     * 获取游戏返回弹窗配置
     *
     * @param isDefault 是否请求默认的弹窗配置
     */
    public static void fetchQuitRecommendInfo(String gid, boolean isDefault) {
        // The URL is chosen as in fetchGameAdConfig, and the null-gid rule is the same.
        final String url = isDefault ? "https://config.example/gamesdk/default/cmgamesdk_quit_recommend_info.json" :
                "https://config.example/gamesdk/" + gid + "/cmgamesdk_quit_recommend_info.json";
        TaskRunner.execute(new TaskRunner.Task() {
            @Override
            public String getName() {
                return "getQuitRecommendInfoData";
            }

            @Override
            public void run() {
                try {

                    String result = HttpClient
                            .getString(url, null, null);

                    Log.i("gamesdk_GameData", "getQuitRecommendInfoData got response:" + result.length());

                    if (!TextUtils.isEmpty(result)) {
                        // The body is a bare JSON array, so a TypeToken carries the generic List
                        // type to Gson. The list is then wrapped in a new CmQuitRecommendInfo
                        // marked as remote.
                        List<CmQuitRecommendInfo.QuitRecommendItemBean> quitGameList = new Gson().fromJson(result,
                                new TypeToken<List<CmQuitRecommendInfo.QuitRecommendItemBean>>(){}.getType());
                        CmQuitRecommendInfo quitRecommendInfo = new CmQuitRecommendInfo();
                        quitRecommendInfo.setFromRemote(true);
                        quitRecommendInfo.setQuitGameList(quitGameList);
                        GameInfoCache.saveQuitRecommendInfo(quitRecommendInfo);
                        File cacheDir = CacheFileUtil.getCacheDir(AppUtils.getContext());
                        if (cacheDir != null) {
                            // The raw array text is written as received, just as in the ad-config
                            // fetch.
                            CacheFileUtil.writeString(
                                    PathUtil.getParentPath(cacheDir.getPath()) + "cmgamenet_quit_recommend_info.json",
                                    result);
                        }
                    }

                } catch (Exception e) {
                    Log.e("gamesdk_GameData", "GetQuitRecommendInfoData error", e);
                }
            }
        });
    }



    /**
     * 向游戏服务器要这台设备的账号，保存到 UserSession，并告诉宿主
     */
    public static void login() {
        TaskRunner.execute(new TaskRunner.Task() {
            @Override
            public String getName() {
                return "login";
            }

            @Override
            public void run() {
                // Only the app id and device id are sent; no token exists yet, since this call is
                // what sets one in UserSession.
                Map<String, Object> params = new HashMap<>(2);
                params.put("app_id", AppUtils.getAppId());
                params.put("device_id", DensityUtils.getDeviceId(AppUtils.getContext()));
                GameDataResponse.LoginResponse response = HttpClient.get(loginUrl, params,
                        GameDataResponse.LoginResponse.class);
                // On failure UserSession keeps whatever it held and the host callback is not
                // called.
                if (response == null || !response.isSuccess()) {
                    Log.e("gamesdk_GameData", "Request " + loginUrl + " error");
                    return;
                }
                // The session is set before the callback, so the getLoginInfo() handed to the host
                // already holds the new uid and token.
                UserSession.getInstance().setSession(response.getData().getUid(), response.getData().getToken());
                // When the host has registered no callback, the result is only stored.
                IGameAccountCallback callback = CmGameSdk.getGameAccountCallback();
                if (callback != null) {
                    callback.onGameAccount(UserSession.getInstance().getLoginInfo());
                }
            }
        });
    }

    /**
     * Posts one game's total play time as JSON. Unlike reportGameData, it makes no
     * AppUtils.isLoggedIn() check, so it sends whatever token UserSession holds at that moment.
     */
    public static void reportTotalPlayTime(final String gameId, final int totalPlayTime) {
        TaskRunner.execute(new TaskRunner.Task() {
            @Override
            public String getName() {
                return "reportTotalPlayTime";
            }

            @Override
            public void run() {
                try {
                    // For gameId "g1" and totalPlayTime 120, the body is
                    // {"common":{token,uid,device_id,app_id},"gameid":"g1","gametime":120}.
                    JSONObject json = new JSONObject();

                    JSONObject common = new JSONObject();
                    common.put("token", UserSession.getInstance().getToken());
                    common.put("uid", String.valueOf(AppUtils.getUid()));
                    common.put("device_id", DensityUtils.getDeviceId(AppUtils.getContext()));
                    common.put("app_id", AppUtils.getAppId());
                    json.put("common", common);
                    json.put("gameid", gameId);
                    json.put("gametime", totalPlayTime);

                    // Both outcomes of the POST are only logged, and nothing is retried or queued.
                    HttpClient.post(gameTimeReportUrl,
                            RequestBody.create(HttpClient.MEDIA_TYPE_JSON, json.toString()), new HttpClient.RequestCallback() {
                                @Override
                                public void onSuccess(String retString) {
                                    Log.d("gamesdk_GameData", "reportTotalPlayTime onSuccess: " + retString);
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    Log.e("gamesdk_GameData", "reportTotalPlayTime onFailure: ", t);
                                }
                            });
                } catch (Exception e) {
                    Log.e("gamesdk_GameData", "reportTotalPlayTime error", e);
                }
            }
        });
    }

    public static void reportGameData(final String gameId, final String gameData) {
        // When not logged in, the call returns silently without queuing any task.
        if (!AppUtils.isLoggedIn()){
            return;
        }
        TaskRunner.execute(new TaskRunner.Task() {
            @Override
            public String getName() {
                return "reportTotalPlayTime";
            }

            @Override
            public void run() {
                try {
                    JSONObject json = new JSONObject();

                    JSONObject common = new JSONObject();
                    common.put("token", UserSession.getInstance().getToken());
                    common.put("uid", String.valueOf(AppUtils.getUid()));
                    common.put("device_id", DensityUtils.getDeviceId(AppUtils.getContext()));
                    common.put("app_id", AppUtils.getAppId());
                    json.put("common", common);
                    // The keys differ from the play-time report: game_id and game_data, with the
                    // latter nested as an object rather than a string.
                    json.put("game_id", gameId);
                    // gameData must be a JSON object string; anything else throws a JSONException,
                    // which the catch below logs, and nothing is sent.
                    json.put("game_data", new JSONObject(gameData));

                    HttpClient.post(gameDataReportUrl,
                            RequestBody.create(HttpClient.MEDIA_TYPE_JSON, json.toString()), new HttpClient.RequestCallback() {
                                @Override
                                public void onSuccess(String retString) {
                                    Log.d("gamesdk_GameData", "reportTotalPlayTime onSuccess: " + retString);
                                }

                                @Override
                                public void onFailure(Throwable t) {
                                    Log.e("gamesdk_GameData", "reportTotalPlayTime onFailure: ", t);
                                }
                            });
                } catch (Exception e) {
                    Log.e("gamesdk_GameData", "reportTotalPlayTime error", e);
                }
            }
        });
    }

}
