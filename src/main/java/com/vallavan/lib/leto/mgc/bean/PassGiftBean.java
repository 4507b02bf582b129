/*
 * Wraps one pass_id that is fixed at construction and read through getPass_id.
 */
package com.vallavan.lib.leto.mgc.bean;

/**
 * 过关奖励.
 */
public class PassGiftBean {
    private int pass_id;

    public PassGiftBean(int pass_id) {
        this.pass_id = pass_id;
    }

    public int getPass_id() {
        return pass_id;
    }
}
