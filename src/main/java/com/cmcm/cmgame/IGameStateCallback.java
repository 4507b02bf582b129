package com.cmcm.cmgame;

/**
 * 游戏状态
 */
public interface IGameStateCallback {
    void gameStateCallback(int gameState);
}
