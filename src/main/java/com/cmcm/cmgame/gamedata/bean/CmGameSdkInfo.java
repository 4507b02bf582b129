/*
 * Wraps the full game list, plus a flag that callers set and read to mark data that came from
 * remote.
 */
package com.cmcm.cmgame.gamedata.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏信息：全部游戏列表
 */
public class CmGameSdkInfo {
    // transient: 不参与 json，比较新旧数据时只比较内容
    private transient boolean fromRemote;
    private List<GameInfo> gameList = new ArrayList<>();

    public boolean isFromRemote() {
        return fromRemote;
    }

    public void setFromRemote(boolean fromRemote) {
        this.fromRemote = fromRemote;
    }

    public List<GameInfo> getGameList() {
        return gameList;
    }
}
