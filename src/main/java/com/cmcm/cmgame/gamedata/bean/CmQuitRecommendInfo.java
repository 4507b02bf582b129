/*
 * Holds the games recommended in the quit-game dialog, each known only by game id. Unlike the
 * other beans here, the whole list can be replaced through its setter.
 */
package com.cmcm.cmgame.gamedata.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 退出游戏弹窗推荐的游戏
 */
public class CmQuitRecommendInfo {
    private transient boolean fromRemote;
    /**
     * Starts empty, but the setter can replace it with any list, including null.
     */
    private List<QuitRecommendItemBean> quitGameList = new ArrayList<>();

    public void setFromRemote(boolean fromRemote) {
        this.fromRemote = fromRemote;
    }

    public List<QuitRecommendItemBean> getQuitGameList() {
        return quitGameList;
    }

    public void setQuitGameList(List<QuitRecommendItemBean> quitGameList) {
        this.quitGameList = quitGameList;
    }

    public static class QuitRecommendItemBean {
        private String gameId;

        public String getGameId() {
            return gameId;
        }
    }
}
