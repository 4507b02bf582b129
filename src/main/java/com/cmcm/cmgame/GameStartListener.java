/*
 * Listener that GameListView calls with the clicked game's id.
 */
package com.cmcm.cmgame;

/**
 * 推荐游戏被点击
 */
public interface GameStartListener {
    void onGameStart(String gameId);
}
