package com.cmcm.cmgame.cache;

import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.cmcm.cmgame.gamedata.bean.CmQuitRecommendInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.utils.AppUtils;
import com.cmcm.cmgame.utils.CacheFileUtil;
import com.cmcm.cmgame.utils.PathUtil;
import com.cmcm.cmgame.utils.SpUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import android.util.Log;

import java.io.File;
import java.util.List;

/**
 * 内存中的游戏数据：GameDataRequester 保存，界面和弹窗读取
 */
public class GameInfoCache {
    private static volatile CmGameSdkInfo gameInfo;
    private static volatile CmGameClassifyTabsInfo classifyTabsInfo;
    private static volatile CmGameAdConfig adConfig;
    private static volatile CmQuitRecommendInfo quitRecommendInfo;

    public static CmGameSdkInfo getGameInfo() {
        return gameInfo;
    }

    public static void saveGameInfo(CmGameSdkInfo info) {
        gameInfo = info;
    }

    /**
     * 按 id 找游戏，找不到返回 null
     */
    public static GameInfo getGameInfo(String gameId) {
        CmGameSdkInfo info = gameInfo;
        if (info == null || gameId == null) {
            return null;
        }
        for (GameInfo game : info.getGameList()) {
            if (gameId.equals(game.getGameId())) {
                return game;
            }
        }
        return null;
    }

    public static CmGameClassifyTabsInfo getClassifyTabsInfo() {
        return classifyTabsInfo;
    }

    public static void saveClassifyTabsInfo(CmGameClassifyTabsInfo info) {
        classifyTabsInfo = info;
    }

    public static CmGameAdConfig getAdConfig() {
        return adConfig;
    }

    public static void saveAdConfig(CmGameAdConfig config) {
        adConfig = config;
        // 列表广告开关由服务器配置决定
        SpUtils.putValue("", "game_list_ad_switch", config.isGameListAdSwitch());
    }

    public static CmQuitRecommendInfo getQuitRecommendInfo() {
        return quitRecommendInfo;
    }

    public static void saveQuitRecommendInfo(CmQuitRecommendInfo info) {
        quitRecommendInfo = info;
    }

    /**
     * 启动时读回 GameDataRequester 写的缓存文件；已有的数据不覆盖
     */
    public static void loadCacheFiles() {
        File dir = CacheFileUtil.getCacheDir(AppUtils.getContext());
        if (dir == null) {
            return;
        }
        String parent = PathUtil.getParentPath(dir.getPath());
        Gson gson = new Gson();
        try {
            String text = CacheFileUtil.readString(parent + "cmgamenetinfo.json");
            if (text != null && gameInfo == null) {
                gameInfo = gson.fromJson(text, CmGameSdkInfo.class);
            }
            text = CacheFileUtil.readString(parent + "cmgamenet_classify_info_1.json");
            if (text != null && classifyTabsInfo == null) {
                classifyTabsInfo = gson.fromJson(text, CmGameClassifyTabsInfo.class);
            }
            text = CacheFileUtil.readString(parent + "cmgamenet_ad_config.json");
            if (text != null && adConfig == null) {
                adConfig = gson.fromJson(text, CmGameAdConfig.class);
            }
            text = CacheFileUtil.readString(parent + "cmgamenet_quit_recommend_info.json");
            if (text != null && quitRecommendInfo == null) {
                CmQuitRecommendInfo info = new CmQuitRecommendInfo();
                info.setQuitGameList(gson.<List<CmQuitRecommendInfo.QuitRecommendItemBean>>fromJson(text,
                        new TypeToken<List<CmQuitRecommendInfo.QuitRecommendItemBean>>() {
                        }.getType()));
                quitRecommendInfo = info;
            }
        } catch (Exception e) {
            Log.e("gamesdk_GameInfoCache", "loadCacheFiles error", e);
        }
    }
}
