/*
 * Host callback that receives the exited game's GameInfo as JSON.
 */
package com.cmcm.cmgame;

/**
 * 退出游戏信息
 */
public interface IGameExitInfoCallback {
    void gameExitInfoCallback(String gameInfo);
}
