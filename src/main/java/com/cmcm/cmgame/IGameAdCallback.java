/*
 * Host callback for ad events: game id, ad type and ad action.
 */
package com.cmcm.cmgame;

/**
 * 广告事件
 */
public interface IGameAdCallback {
    void onGameAdAction(String gameId, int adType, int adAction);
}
