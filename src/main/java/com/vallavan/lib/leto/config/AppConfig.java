/*
 * Holds one mini game's ids, login code and session key, and derives a stored value and a temp
 * folder from the app id.
 */
package com.vallavan.lib.leto.config;

import android.content.Context;
import android.text.TextUtils;

import com.vallavan.lib.leto.utils.SharePreferencesUtil;

import java.io.File;

/**
 * A mini game's settings in the container: its app id, the user, the login code and the session.
 */
public class AppConfig {
    private String appId;
    private String userId;
    private String gameName;
    private String iconUrl;
    private String code;
    private String userToken;

    /**
     * Only appId and userId come in here. gameName and iconUrl are never set in this class, so
     * their getters return null.
     */
    public AppConfig(String appId, String userId) {
        this.appId = appId;
        this.userId = userId;
    }

    public String getAppId() {
        return appId;
    }

    public String getGameName() {
        return gameName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    /** The session key set by code2Session, else the one kept for this app id. */
    public String getUserToken(Context context) {
        if (!TextUtils.isEmpty(userToken)) {
            return userToken;
        }
        // Example: app id g1 reads key leto_g1_session_key from leto_prefs and gives "" when
        // nothing was saved.
        return SharePreferencesUtil.getString(context, "leto_" + appId + "_session_key", "");
    }

    /** The game's temp dir, made on demand; "" without an app id. */
    public String getMiniAppTempPath(Context context) {
        if (TextUtils.isEmpty(appId)) {
            return "";
        }
        // Example: app id g1 maps to leto/g1/tmp under the app's cache dir.
        File dir = new File(context.getCacheDir(), "leto/" + appId + "/tmp");
        // The path is returned whether or not mkdirs created anything, including when the folder
        // already exists.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
