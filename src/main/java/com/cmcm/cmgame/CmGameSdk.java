/*
 * Keeps the SDK's process-wide state in static fields: the host Application, its CmGameAppInfo,
 * the image loader, one slot per host callback and an optional floating view. initCmGameSdk fills
 * the first three, queues a cache read on TaskRunner and starts the server requests (login only
 * when no session exists). GameView and H5GameActivity read the callback slots at the moment an
 * event happens, so a host can set or remove a callback at any time. showMoveView is
 * package-private and is called when the game page finishes loading.
 */
package com.cmcm.cmgame;

import android.app.Activity;
import android.app.Application;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.cmcm.cmgame.request.GameDataRequester;
import com.cmcm.cmgame.request.UserSession;
import com.cmcm.cmgame.cache.GameInfoCache;
import com.cmcm.cmgame.utils.TaskRunner;
import com.cmcm.cmgame.view.CmGameTopView;

/**
 * 游戏中心 SDK 入口：保存宿主的应用信息、图片加载器和回调，并开始拉取游戏数据
 */
public final class CmGameSdk {
    private static final String VERSION = "1.0.0";

    /**
     * Set only by initCmGameSdk, so every getter below returns null until that call.
     */
    private static Application sApplication;
    private static CmGameAppInfo sAppInfo;
    private static IImageLoader sImageLoader;
    /**
     * Each callback slot holds at most one listener: a set replaces the previous one and a remove
     * clears it, and every reader checks for null before calling it.
     */
    private static IAppCallback sGameClickCallback;
    private static IGamePlayTimeCallback sGamePlayTimeCallback;
    private static IGameAdCallback sGameAdCallback;
    private static IGameAccountCallback sGameAccountCallback;
    private static IGameExitInfoCallback sGameExitInfoCallback;
    private static IGameStateCallback sGameStateCallback;
    private static IGameListReadyCallback sGameListReadyCallback;
    /**
     * Shared by every game screen, so the same view moves from one H5GameActivity to the next.
     */
    private static CmGameTopView sMoveView;

    private CmGameSdk() {
    }

    /**
     * appInfo must not be null, because getAppId() is called on it unconditionally further down.
     * Calling this again replaces the stored values and sends all the requests again.
     */
    public static void initCmGameSdk(final Application application, CmGameAppInfo appInfo, IImageLoader imageLoader,
            boolean logEnabled) {
        sApplication = application;
        sAppInfo = appInfo;
        sImageLoader = imageLoader;
        if (logEnabled) {
            Log.i("gamesdk_init", "appId: " + appInfo.getAppId() + " host: " + appInfo.getAppHost());
        }
        // 先读本地缓存，再拉网络数据（TaskRunner 按顺序执行）
        TaskRunner.execute(new TaskRunner.Task() {
            @Override
            public String getName() {
                return "loadCache";
            }

            @Override
            public void run() {
                GameInfoCache.loadCacheFiles();
            }
        });
        // 没有 token：向游戏服务器要这台设备的账号
        if (!UserSession.getInstance().isLoggedIn()) {
            GameDataRequester.login();
        }
        // These requests are sent whether or not the login above was needed.
        GameDataRequester.fetchGameData();
        GameDataRequester.fetchGameClassifyData();
        GameDataRequester.fetchGameAdConfig(appInfo.getAppId(), false);
        GameDataRequester.fetchQuitRecommendInfo(appInfo.getAppId(), false);
    }

    public static String getVersion() {
        return VERSION;
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static CmGameAppInfo getAppInfo() {
        return sAppInfo;
    }

    public static IImageLoader getImageLoader() {
        return sImageLoader;
    }

    public static IAppCallback getGameClickCallback() {
        return sGameClickCallback;
    }

    public static void setGameClickCallback(IAppCallback callback) {
        sGameClickCallback = callback;
    }

    public static void removeGameClickCallback() {
        sGameClickCallback = null;
    }

    public static IGamePlayTimeCallback getGamePlayTimeCallback() {
        return sGamePlayTimeCallback;
    }

    public static void setGamePlayTimeCallback(IGamePlayTimeCallback callback) {
        sGamePlayTimeCallback = callback;
    }

    public static void removeGamePlayTimeCallback() {
        sGamePlayTimeCallback = null;
    }

    public static IGameAdCallback getGameAdCallback() {
        return sGameAdCallback;
    }

    public static void setGameAdCallback(IGameAdCallback callback) {
        sGameAdCallback = callback;
    }

    public static void removeGameAdCallback() {
        sGameAdCallback = null;
    }

    public static IGameAccountCallback getGameAccountCallback() {
        return sGameAccountCallback;
    }

    /**
     * 已登录时马上把账号信息交给新的回调
     */
    public static void setGameAccountCallback(IGameAccountCallback callback) {
        sGameAccountCallback = callback;
        // When no user is logged in, the callback is only stored here, and nothing in this class
        // calls it later.
        if (callback != null && UserSession.getInstance().isLoggedIn()) {
            callback.onGameAccount(UserSession.getInstance().getLoginInfo());
        }
    }

    public static void removeGameAccountCallback() {
        sGameAccountCallback = null;
    }

    public static IGameExitInfoCallback getGameExitInfoCallback() {
        return sGameExitInfoCallback;
    }

    public static void setGameExitInfoCallback(IGameExitInfoCallback callback) {
        sGameExitInfoCallback = callback;
    }

    public static void removeGameExitInfoCallback() {
        sGameExitInfoCallback = null;
    }

    public static IGameStateCallback getGameStateCallback() {
        return sGameStateCallback;
    }

    public static void setGameStateCallback(IGameStateCallback callback) {
        sGameStateCallback = callback;
    }

    public static void removeGameStateCallback() {
        sGameStateCallback = null;
    }

    public static IGameListReadyCallback getGameListReadyCallback() {
        return sGameListReadyCallback;
    }

    public static void setGameListReadyCallback(IGameListReadyCallback callback) {
        sGameListReadyCallback = callback;
    }

    public static void removeGameListReadyCallback() {
        sGameListReadyCallback = null;
    }

    /**
     * 游戏界面上的悬浮 view，传 null 移除
     */
    public static void setMoveView(CmGameTopView moveView) {
        sMoveView = moveView;
    }

    /**
     * 游戏显示后在游戏界面上显示悬浮 view，点击交给它的 CmViewClickCallback
     */
    static void showMoveView(Activity activity) {
        // Copied into a final local so that the click listener below keeps this view even if
        // setMoveView later replaces the field.
        final CmGameTopView moveView = sMoveView;
        // With no view set, nothing is added to the game screen.
        if (moveView == null) {
            return;
        }
        // 还在上一个游戏界面上
        if (moveView.getContentView().getParent() != null) {
            ((ViewGroup) moveView.getContentView().getParent()).removeView(moveView.getContentView());
        }
        // The listener is set again on every show, and the clicked content view is passed straight
        // to the view's click callback.
        moveView.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveView.getClickCallback().onClick(v);
            }
        });
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(moveView.getContentView(),
                moveView.getLayoutParams());
        // The screen callback is optional and runs only after the view has been added to the
        // activity's content.
        if (moveView.getScreenCallback() != null) {
            moveView.getScreenCallback().onViewVisible();
        }
    }
}
