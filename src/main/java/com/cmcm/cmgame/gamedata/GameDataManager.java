/*
 * Resolves ad slot ids and sizes from the cached server ad config. Only the game-list feed id
 * falls back to the host's TTInfo. Every method returns null when nothing is configured.
 */
package com.cmcm.cmgame.gamedata;

import android.text.TextUtils;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.cache.GameInfoCache;
import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;

/**
 * 广告位 id 和尺寸：服务器广告配置优先，其次宿主的 TTInfo
 */
public class GameDataManager {

    public static String getGameListFeedId() {
        CmGameAdConfig config = GameInfoCache.getAdConfig();
        // An empty server id counts as missing. For example, an id of "" falls through to the
        // host's gameListExpressFeedId.
        if (config != null && !TextUtils.isEmpty(config.getGameListFeedId())) {
            return config.getGameListFeedId();
        }
        CmGameAppInfo info = CmGameSdk.getAppInfo();
        // This is null when init has not run or the host set TTInfo to null.
        return info == null || info.getTtInfo() == null ? null : info.getTtInfo().getGameListExpressFeedId();
    }

    /**
     * Server only, so there is no host fallback for quit-dialog ad ids.
     */
    public static String getGameEndExpressFeedId() {
        CmGameAdConfig config = GameInfoCache.getAdConfig();
        return config == null ? null : config.getGameEndExpressFeedId();
    }

    public static String getGameEndFeedId() {
        CmGameAdConfig config = GameInfoCache.getAdConfig();
        return config == null ? null : config.getGameEndFeedId();
    }

    /**
     * 游戏列表模板广告的尺寸，没有配置时为 null
     */
    public static CmGameAdConfig.ExpressSize getExpressViewSize() {
        CmGameAdConfig config = GameInfoCache.getAdConfig();
        return config == null ? null : config.getExpressViewSize();
    }

    /**
     * 退出弹窗模板广告的尺寸，没有配置时为 null
     */
    public static CmGameAdConfig.ExpressSize getFeedAdConfig() {
        CmGameAdConfig config = GameInfoCache.getAdConfig();
        return config == null ? null : config.getFeedAdConfig();
    }
}
