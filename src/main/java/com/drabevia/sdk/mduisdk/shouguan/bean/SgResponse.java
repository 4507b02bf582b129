/*
 * Carries a status code and a list of tasks; both are read-only here because the class has no
 * setters.
 */
package com.drabevia.sdk.mduisdk.shouguan.bean;

import java.util.List;

// usertask 接口的应答
public class SgResponse {
    private int code;
    private List<ShouGuanAdBean> data;

    public int getCode() {
        return code;
    }

    public List<ShouGuanAdBean> getData() {
        return data;
    }
}
