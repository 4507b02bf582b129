/*
 * Answers app-level questions from the app info and the application given to CmGameSdk, and passes
 * user questions on to UserSession.
 */
package com.cmcm.cmgame.utils;

import android.content.Context;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.cmcm.cmgame.request.UserSession;

/**
 * 从 initCmGameSdk 传入的应用信息和应用 context 回答
 */
public class AppUtils {

    public static Context getContext() {
        return CmGameSdk.getApplication();
    }

    private static CmGameAppInfo info() {
        CmGameAppInfo info = CmGameSdk.getAppInfo();
        // When no app info was given, a fresh CmGameAppInfo is used, so the getters below return
        // its defaults instead of throwing.
        return info == null ? new CmGameAppInfo() : info;
    }

    public static String getAppId() {
        return info().getAppId();
    }

    /**
     * 游戏服务器地址，即 appHost 去掉末尾的 /
     */
    public static String getBaseUrl() {
        String host = info().getAppHost();
        if (host == null) {
            return "";
        }
        // Only one trailing slash is removed, e.g. "api/" gives "api" and "api//" gives "api/".
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    /**
     * 测试服务器只在 SDK 自己调试时使用
     */
    public static boolean isDebug() {
        return false;
    }

    public static long getUid() {
        return UserSession.getInstance().getUid();
    }

    public static boolean isLoggedIn() {
        return UserSession.getInstance().isLoggedIn();
    }

    public static String getQuitTips() {
        return info().getQuitGameConfirmTips();
    }

    public static boolean isQuitRecommendEnabled() {
        return info().isQuitGameConfirmRecommend();
    }
}
