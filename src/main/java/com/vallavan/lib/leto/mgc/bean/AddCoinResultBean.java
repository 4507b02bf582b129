/*
 * Holds the add_coins value from an add-coin reply, which is 0 until it is filled in.
 */
package com.vallavan.lib.leto.mgc.bean;

public class AddCoinResultBean {
    private int add_coins;

    public int getAdd_coins() {
        return add_coins;
    }
}
