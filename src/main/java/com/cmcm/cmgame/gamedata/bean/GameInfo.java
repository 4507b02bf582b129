/*
 * Describes one mini-game by its id, display name, icon URL and page URL, all read-only through
 * getters.
 */
package com.cmcm.cmgame.gamedata.bean;

/**
 * 一个小游戏
 */
public class GameInfo {
    private String gameId;
    private String name;
    private String iconUrl;
    // 游戏页面地址，游戏界面的 WebView 加载它
    private String gameUrl;

    public String getGameId() {
        return gameId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getGameUrl() {
        return gameUrl;
    }
}
