package com.vallavan.lib.leto.mgc.thirdparty;

import android.content.Context;

/**
 * A request for coins from the host's mint; the mint answers with notifyMintageResult.
 */
public abstract class MintageRequest {
    private Context context;
    private String gameId;
    private int coin;

    public MintageRequest(Context context, String gameId, int coin) {
        this.context = context;
        this.gameId = gameId;
        this.coin = coin;
    }

    public Context getContext() {
        return context;
    }

    public String getGameId() {
        return gameId;
    }

    public int getCoin() {
        return coin;
    }

    public abstract void notifyMintageResult(MintageResult result);
}
