/*
 * Holds the ad config from the config server: feed ad ids for the game list and the game-end
 * screen, the game-list ad switch, and two width/height pairs in dp. Every value is read-only
 * through getters, and only the transient remote flag has a setter.
 */
package com.cmcm.cmgame.gamedata.bean;

/**
 * 广告配置（config 服务器的 cmgamesdk_ad_config.json）
 */
public class CmGameAdConfig {
    private transient boolean fromRemote;
    private String gameListFeedId;
    private String gameEndExpressFeedId;
    private String gameEndFeedId;
    /**
     * Starts true, so the game-list ad stays on unless the config sets it to false.
     */
    private boolean gameListAdSwitch = true;
    private ExpressSize expressViewSize;
    private ExpressSize feedAdConfig;

    public void setFromRemote(boolean fromRemote) {
        this.fromRemote = fromRemote;
    }

    public String getGameListFeedId() {
        return gameListFeedId;
    }

    public String getGameEndExpressFeedId() {
        return gameEndExpressFeedId;
    }

    public String getGameEndFeedId() {
        return gameEndFeedId;
    }

    public boolean isGameListAdSwitch() {
        return gameListAdSwitch;
    }

    public ExpressSize getExpressViewSize() {
        return expressViewSize;
    }

    public ExpressSize getFeedAdConfig() {
        return feedAdConfig;
    }

    /**
     * 模板广告的宽高，单位 dp
     */
    public static class ExpressSize {
        private float express_width;
        private float express_height;

        public float getExpress_width() {
            return express_width;
        }

        public float getExpress_height() {
            return express_height;
        }
    }
}
