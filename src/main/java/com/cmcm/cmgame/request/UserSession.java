/*
 * Keeps the logged-in user's id and token in SpUtils under an empty prefix and reads them fresh on
 * every call. The single shared instance holds no state of its own.
 */
package com.cmcm.cmgame.request;

import com.cmcm.cmgame.utils.SpUtils;
import com.google.gson.JsonObject;

/**
 * 登录后的用户 id 和 token，存在 SpUtils 中；上报时带上
 */
public class UserSession {
    private static final UserSession INSTANCE = new UserSession();

    public static UserSession getInstance() {
        return INSTANCE;
    }

    public long getUid() {
        // Returns 0 when no uid has been saved.
        return SpUtils.getConfigValue("", "user_uid", 0L, Long.class);
    }

    public String getToken() {
        return SpUtils.getConfigValue("", "user_token", "", String.class);
    }

    public boolean isLoggedIn() {
        String token = getToken();
        // A saved empty token counts as logged out, the same as no token at all.
        return token != null && !token.isEmpty();
    }

    /**
     * 交给 IGameAccountCallback 的账号信息
     */
    public String getLoginInfo() {
        JsonObject info = new JsonObject();
        info.addProperty("uid", getUid());
        info.addProperty("token", getToken());
        return info.toString();
    }

    /**
     * 登录成功后保存
     */
    public void setSession(long uid, String token) {
        // Both writes go through SpUtils, which drops them when there is no application context
        // yet.
        SpUtils.putValue("", "user_uid", uid);
        SpUtils.putValue("", "user_token", token);
    }
}
