/*
 * Holds the coins value from a user coin reply, which is 0 until it is filled in.
 */
package com.vallavan.lib.leto.mgc.bean;

public class GetUserCoinResultBean {
    private int coins;

    public int getCoins() {
        return coins;
    }
}
