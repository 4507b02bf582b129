/*
 * Host callback with a game's id and total seconds played.
 */
package com.cmcm.cmgame;

/**
 * 游戏时长
 */
public interface IGamePlayTimeCallback {
    void gamePlayTimeCallback(String gameId, int playTimeInSeconds);
}
