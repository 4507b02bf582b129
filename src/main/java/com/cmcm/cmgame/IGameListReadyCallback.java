/*
 * Host callback that runs after the game center list is built.
 */
package com.cmcm.cmgame;

/**
 * 游戏列表已显示
 */
public interface IGameListReadyCallback {
    void onGameListReady();
}
