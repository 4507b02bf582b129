/*
 * Base for request beans, carrying the user token.
 */
package com.pelnefen.game.base.bean;

public class BaseRequestBean {
    private String user_token;

    public void setUser_token(String user_token) {
        this.user_token = user_token;
    }
}
