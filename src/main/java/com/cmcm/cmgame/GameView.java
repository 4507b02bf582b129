/*
 * Shows the game center: an ad slot on top, then a scrollable list of four-column game grids built
 * from GameInfoCache. inflate must be called first, because it creates gamesLayout and the click
 * handler that every grid shares. While the view is attached, local broadcasts for game-info or
 * classify-tab updates rebuild the list. Detaching stops those broadcasts and destroys the ad.
 * After every build, the host's IGameListReadyCallback is told.
 */
package com.cmcm.cmgame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.cache.GameInfoCache;
import com.cmcm.cmgame.feedad.ExpressAdManager;
import com.cmcm.cmgame.gamedata.bean.CmGameClassifyTabsInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏中心页面：列表广告和缓存的游戏（有分类时每个分类名在它的游戏上面），游戏数据更新时刷新；
 * 点击游戏告诉 IAppCallback 并打开游戏界面
 */
public class GameView extends FrameLayout {
    /**
     * Stays null until inflate runs, so the receiver ignores updates that arrive before then.
     */
    private LinearLayout gamesLayout;
    private GameStartListener gameStartListener;
    /**
     * Either update action rebuilds every grid from the cache, not just the part that changed.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (gamesLayout != null) {
                showGames();
            }
        }
    };

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Calling this again removes everything and builds a new layout, a new listener and a new ad
     * request.
     */
    public void inflate(final Activity activity) {
        removeAllViews();
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        final FrameLayout adContainer = new FrameLayout(activity);
        content.addView(adContainer);
        // An id that is no longer in the cache is ignored. Otherwise the host callback runs before
        // the game screen is started.
        gameStartListener = new GameStartListener() {
            @Override
            public void onGameStart(String gameId) {
                GameInfo game = GameInfoCache.getGameInfo(gameId);
                if (game == null) {
                    return;
                }
                IAppCallback callback = CmGameSdk.getGameClickCallback();
                if (callback != null) {
                    callback.gameClickCallback(gameId, game.getName());
                }
                H5GameActivity.show(activity, gameId);
            }
        };
        gamesLayout = new LinearLayout(activity);
        gamesLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(gamesLayout);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        addView(scroll);
        // Shows whatever is cached right away. Newer data arrives later through the update
        // broadcast.
        showGames();
        // 列表顶部的模板广告
        ExpressAdManager.getInstance().showAd(0, new ExpressAdManager.ExpressAdCallback() {
            @Override
            public void onAdReady(TTNativeExpressAd ad) {
                // Removes any earlier ad so that the container holds only one ad view.
                adContainer.removeAllViews();
                adContainer.addView(ad.getExpressAdView());
                ad.render();
            }
        });
    }

    private void showGames() {
        gamesLayout.removeAllViews();
        CmGameClassifyTabsInfo tabs = GameInfoCache.getClassifyTabsInfo();
        // When the cache has tabs, each tab gets a name header followed by its own grid. A game
        // listed under several tabs appears in each of them.
        if (tabs != null && !tabs.getTabs().isEmpty()) {
            for (CmGameClassifyTabsInfo.TabInfo tab : tabs.getTabs()) {
                TextView name = new TextView(getContext());
                name.setText(tab.getName());
                name.setTextColor(0xFF333333);
                int pad = DensityUtils.dp2px(getContext(), 8);
                name.setPadding(pad, pad, pad, 0);
                gamesLayout.addView(name);
                addGameGrid(tab.getGameIdList());
            }
        } else {
            // Without tabs, all cached games go into a single grid in cache order. With no cached
            // data, the grid is empty.
            List<String> ids = new ArrayList<>();
            CmGameSdkInfo info = GameInfoCache.getGameInfo();
            if (info != null) {
                for (GameInfo game : info.getGameList()) {
                    ids.add(game.getGameId());
                }
            }
            addGameGrid(ids);
        }
        // This fires after every rebuild, including each broadcast refresh, not only the first
        // time.
        IGameListReadyCallback callback = CmGameSdk.getGameListReadyCallback();
        if (callback != null) {
            callback.onGameListReady();
        }
    }

    /**
     * Every call adds a new GameGridView that shares the one click handler from inflate.
     */
    private void addGameGrid(List<String> ids) {
        GameListView grid = new GameGridView(getContext());
        grid.setGameStartListener(gameStartListener);
        grid.setShowData(ids);
        gamesLayout.addView(grid);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The receiver is registered on attach and unregistered on detach, so it is only active
        // while the view is in a window.
        IntentFilter filter = new IntentFilter("action_game_info_update");
        filter.addAction("action_game_classify_tabs_info_update");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver, filter);
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
        ExpressAdManager.getInstance().destroyAd();
        super.onDetachedFromWindow();
    }
}
