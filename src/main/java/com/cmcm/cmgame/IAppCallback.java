/*
 * Host callback with the id and name of a clicked game.
 */
package com.cmcm.cmgame;

/**
 * 点击游戏
 */
public interface IAppCallback {
    void gameClickCallback(String gameId, String gameName);
}
