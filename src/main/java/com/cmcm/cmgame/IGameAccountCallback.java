/*
 * Host callback that receives the current account's login info.
 */
package com.cmcm.cmgame;

/**
 * 账号信息
 */
public interface IGameAccountCallback {
    void onGameAccount(String loginInfo);
}
