/*
 * Host-side settings for initCmGameSdk: app id and host, quit-dialog options and ad slot ids in
 * TTInfo. It is a plain mutable bean with defaults, and CmGameSdk keeps the instance it is given.
 */
package com.cmcm.cmgame.gamedata;

/**
 * 宿主传给 CmGameSdk.initCmGameSdk 的应用信息
 */
public class CmGameAppInfo {
    private String appId;
    private String appHost;
    /**
     * False unless the host sets it.
     */
    private boolean rewarded;
    /**
     * Defaults to true. The tips default to an empty string.
     */
    private boolean quitGameConfirmRecommend = true;
    private String quitGameConfirmTips = "";
    private TTInfo ttInfo = new TTInfo();

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppHost() {
        return appHost;
    }

    public void setAppHost(String appHost) {
        this.appHost = appHost;
    }

    public boolean isRewarded() {
        return rewarded;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public boolean isQuitGameConfirmRecommend() {
        return quitGameConfirmRecommend;
    }

    public void setQuitGameConfirmRecommend(boolean recommend) {
        this.quitGameConfirmRecommend = recommend;
    }

    public String getQuitGameConfirmTips() {
        return quitGameConfirmTips;
    }

    public void setQuitGameConfirmTips(String tips) {
        // A null value is stored as an empty string, so getQuitGameConfirmTips() never returns
        // null.
        this.quitGameConfirmTips = tips == null ? "" : tips;
    }

    public TTInfo getTtInfo() {
        return ttInfo;
    }

    public void setTtInfo(TTInfo ttInfo) {
        // This may set null, so readers such as GameDataManager check for null before use.
        this.ttInfo = ttInfo;
    }

    /**
     * 穿山甲广告位 id
     */
    public static class TTInfo {
        private String rewardVideoId;
        private String fullVideoId;
        private String gameListExpressFeedId;

        public String getRewardVideoId() {
            return rewardVideoId;
        }

        public void setRewardVideoId(String id) {
            this.rewardVideoId = id;
        }

        public String getFullVideoId() {
            return fullVideoId;
        }

        public void setFullVideoId(String id) {
            this.fullVideoId = id;
        }

        public String getGameListExpressFeedId() {
            return gameListExpressFeedId;
        }

        public void setGameListExpressFeedId(String id) {
            this.gameListExpressFeedId = id;
        }
    }
}
