/*
 * Write-only holder for one integral-wall task report. It has setters only, so its values leave it
 * only through whatever serializes the whole object.
 */
package com.pelnefen.game.base.bean;

/**
 * 积分墙任务上报, sent as JSON in "data".
 */
public class IntegralTaskLog {
    /**
     * The String fields stay null until they are set.
     */
    private String app_id;
    private String mobile;
    private String ckey;
    private String game_id;
    /**
     * Int fields read as 0 when their setter was never called, which looks the same as an explicit
     * 0.
     */
    private int login_type;
    private int integralwall_type;
    private int integralwall_from;
    private int ad_from;
    /**
     * Holds the nested task details and stays null unless set.
     */
    private IntegralWallInfo integralwall_info;
    private int fail;

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCkey(String ckey) {
        this.ckey = ckey;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public void setIntegralwall_type(int integralwall_type) {
        this.integralwall_type = integralwall_type;
    }

    public void setIntegralwall_from(int integralwall_from) {
        this.integralwall_from = integralwall_from;
    }

    public void setAd_from(int ad_from) {
        this.ad_from = ad_from;
    }

    public void setIntegralwall_info(IntegralWallInfo integralwall_info) {
        this.integralwall_info = integralwall_info;
    }

    public void setFail(int fail) {
        this.fail = fail;
    }
}
