/*
 * Host callback that receives START, PAUSE, RESUME or END from H5GameActivity.
 */
package com.cmcm.cmgame;

/**
 * 游戏状态
 */
public interface IGameStateCallback {
    int STATE_START = 1;
    int STATE_PAUSE = 2;
    int STATE_RESUME = 3;
    int STATE_END = 4;

    void gameStateCallback(int gameState);
}
