/*
 * Wraps one public level_list_id that is set at construction.
 */
package com.vallavan.lib.leto.mgc.bean;

/**
 * 升级奖励.
 */
public class LevelRewardBean {
    public int level_list_id;

    public LevelRewardBean(int level_list_id) {
        this.level_list_id = level_list_id;
    }
}
