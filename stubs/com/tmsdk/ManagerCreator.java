// Stand-in for the coin-task and ad SDK (com.tmsdk, an ad service, not rebuilt): hands out the one
// CoinManager and AdManager of this process.
package com.tmsdk;

import com.tmsdk.module.ad.AdManager;
import com.tmsdk.module.coin.CoinManager;

public class ManagerCreator {
    private static final CoinManager COIN = new CoinManager();
    private static final AdManager AD = new AdManager();

    @SuppressWarnings("unchecked")
    public static <T> T getManager(Class<T> type) {
        if (type == CoinManager.class) {
            return (T) COIN;
        }
        if (type == AdManager.class) {
            return (T) AD;
        }
        throw new IllegalArgumentException("no manager " + type);
    }
}
