/*
 * Holds appid, secret, js_code and grant_type for a session request. The class offers only
 * setters, so the fields cannot be read back through it.
 */
package com.vallavan.lib.leto.api.bean;

public class JsCode2SessionRequestBean {
    private String appid;
    private String secret;
    private String js_code;
    private String grant_type;

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setJs_code(String js_code) {
        this.js_code = js_code;
    }

    public void setGrant_type(String grant_type) {
        this.grant_type = grant_type;
    }
}
