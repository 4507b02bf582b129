package com.cmcm.cmgame.gamedata.bean;

/**
 * 一个小游戏
 */
public class GameInfo {
    private String gameId;
    private String name;
    private String iconUrl;

    public String getGameId() {
        return gameId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }
}
