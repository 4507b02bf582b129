/*
 * Holds the game classification tabs, where each tab names its games only by game id and not by
 * full game info.
 */
package com.cmcm.cmgame.gamedata.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏分类 TAB
 */
public class CmGameClassifyTabsInfo {
    private transient boolean fromRemote;
    /**
     * Starts as an empty list rather than null.
     */
    private List<TabInfo> tabs = new ArrayList<>();

    public void setFromRemote(boolean fromRemote) {
        this.fromRemote = fromRemote;
    }

    public List<TabInfo> getTabs() {
        return tabs;
    }

    public static class TabInfo {
        private String id;
        private String name;
        private List<String> gameIdList = new ArrayList<>();

        public String getName() {
            return name;
        }

        public List<String> getGameIdList() {
            return gameIdList;
        }
    }
}
