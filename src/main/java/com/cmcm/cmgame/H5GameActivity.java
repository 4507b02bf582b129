/*
 * Plays one cached game in a WebView and exposes window.CmGameSdk to the page for game data
 * reports. Play time is measured only between onResume and onPause and summed in playTimeMillis.
 * State changes go to IGameStateCallback: START on create, PAUSE and RESUME around the background,
 * END on exit. The back key opens a quit dialog with recommended games. Quitting, or switching to
 * another game, reports the play time and exit info before the activity finishes.
 */
package com.cmcm.cmgame;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcm.cmgame.cache.GameInfoCache;
import com.cmcm.cmgame.dialog.GameQuitDialog;
import com.cmcm.cmgame.gamedata.bean.CmQuitRecommendInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.request.GameDataRequester;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏界面：WebView 加载游戏页面，游戏显示后显示宿主的悬浮 view；在前台时计游戏时长，状态告诉
 * IGameStateCallback；返回键弹出退出弹窗，退出时上报时长并告诉宿主
 */
public class H5GameActivity extends Activity {
    /**
     * Intent extra key used by show() and read back in onCreate.
     */
    private static final String EXTRA_GAME_ID = "ext_game_id";
    // 退出弹窗：推荐的游戏排得满一行宫格时用宫格，否则用列表
    private static final int QUIT_STYLE_LIST = 1;
    /**
     * The grid style is chosen only when there are at least GRID_COLUMNS other games to recommend.
     */
    private static final int QUIT_STYLE_GRID = 2;
    private static final int GRID_COLUMNS = 4;

    private GameInfo gameInfo;
    /**
     * Start time of the current foreground interval, in elapsedRealtime milliseconds, so clock
     * changes do not affect it.
     */
    private long resumeTime;
    private long playTimeMillis;
    /**
     * True only after a PAUSE has been sent, so the first onResume sends no RESUME.
     */
    private boolean paused;

    /**
     * Each call starts a new activity for the given id. An unknown id finishes it straight away.
     */
    public static void show(Context context, String gameId) {
        Intent intent = new Intent(context, H5GameActivity.class);
        intent.putExtra(EXTRA_GAME_ID, gameId);
        context.startActivity(intent);
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An id not found in the cache finishes the activity before any layout is set, and no
        // state is sent.
        gameInfo = GameInfoCache.getGameInfo(getIntent().getStringExtra(EXTRA_GAME_ID));
        if (gameInfo == null) {
            finish();
            return;
        }
        setContentView(R.layout.cmgame_sdk_activity_h5_game);
        WebView webView = findViewById(R.id.cmgame_sdk_web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // The page reaches GameJsInterface as the JavaScript object CmGameSdk.
        webView.addJavascriptInterface(new GameJsInterface(), "CmGameSdk");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // 页面加载完，游戏显示
                CmGameSdk.showMoveView(H5GameActivity.this);
            }
        });
        webView.loadUrl(gameInfo.getGameUrl());
        // START is sent after the load begins, not after the page finishes.
        notifyState(IGameStateCallback.STATE_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each foreground period restarts timing here, and onPause adds it to the total.
        resumeTime = SystemClock.elapsedRealtime();
        if (paused) {
            paused = false;
            notifyState(IGameStateCallback.STATE_RESUME);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This also runs when finishing. Any time it adds after endGame's report is not reported.
        countPlayTime();
        // 退出时已经告诉宿主结束
        if (!isFinishing()) {
            paused = true;
            notifyState(IGameStateCallback.STATE_PAUSE);
        }
    }

    @Override
    public void onBackPressed() {
        // The current game is left out so the dialog never recommends the game being quit.
        List<String> ids = new ArrayList<>();
        CmQuitRecommendInfo recommend = GameInfoCache.getQuitRecommendInfo();
        if (recommend != null && recommend.getQuitGameList() != null) {
            for (CmQuitRecommendInfo.QuitRecommendItemBean item : recommend.getQuitGameList()) {
                if (!gameInfo.getGameId().equals(item.getGameId())) {
                    ids.add(item.getGameId());
                }
            }
        }
        // With 5 recommended games that include the current one, 4 remain and the grid is used.
        // With 4 that include it, 3 remain and the list is used.
        int style = ids.size() >= GRID_COLUMNS ? QUIT_STYLE_GRID : QUIT_STYLE_LIST;
        new GameQuitDialog(this, style, ids, gameInfo.getName(), gameInfo.getGameId(),
                new GameQuitDialog.QuitListener() {
                    @Override
                    public void onQuit() {
                        endGame();
                        finish();
                    }

                    @Override
                    public void onGameStart(String gameId) {
                        // The report and END happen before this screen finishes, and only then
                        // does the chosen game start in a new activity.
                        endGame();
                        finish();
                        show(H5GameActivity.this, gameId);
                    }

                    @Override
                    public void onCancel() {
                        // 回到游戏
                    }
                }).show();
    }

    /**
     * Adds the time since resumeTime and moves resumeTime to now, so the same interval is never
     * counted twice.
     */
    private void countPlayTime() {
        long now = SystemClock.elapsedRealtime();
        playTimeMillis += now - resumeTime;
        resumeTime = now;
    }

    /**
     * 游戏结束：上报游戏时长，告诉宿主时长、游戏信息和状态
     */
    private void endGame() {
        countPlayTime();
        // The division truncates: 65,400 ms becomes 65 seconds, so less than one second reports 0.
        int seconds = (int) (playTimeMillis / 1000);
        GameDataRequester.reportTotalPlayTime(gameInfo.getGameId(), seconds);
        IGamePlayTimeCallback playTimeCallback = CmGameSdk.getGamePlayTimeCallback();
        if (playTimeCallback != null) {
            playTimeCallback.gamePlayTimeCallback(gameInfo.getGameId(), seconds);
        }
        IGameExitInfoCallback exitInfoCallback = CmGameSdk.getGameExitInfoCallback();
        if (exitInfoCallback != null) {
            // The whole GameInfo is serialized to JSON with Gson for the host.
            exitInfoCallback.gameExitInfoCallback(new Gson().toJson(gameInfo));
        }
        // END is sent last, after the play time and exit info callbacks.
        notifyState(IGameStateCallback.STATE_END);
    }

    private void notifyState(int state) {
        IGameStateCallback callback = CmGameSdk.getGameStateCallback();
        if (callback != null) {
            callback.gameStateCallback(state);
        }
    }

    /**
     * 游戏页面里的 window.CmGameSdk
     */
    public class GameJsInterface {
        /**
         * Called from page JavaScript, and the data is forwarded together with the current game's
         * id.
         */
        @JavascriptInterface
        public void setGameData(String gameData) {
            GameDataRequester.reportGameData(gameInfo.getGameId(), gameData);
        }
    }
}
