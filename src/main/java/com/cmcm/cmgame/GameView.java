package com.cmcm.cmgame;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.cache.GameInfoCache;
import com.cmcm.cmgame.feedad.ExpressAdManager;
import com.cmcm.cmgame.gamedata.bean.CmGameSdkInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏中心页面：列表广告和缓存的全部游戏，游戏数据更新时刷新；点击游戏告诉 IAppCallback
 */
public class GameView extends FrameLayout {
    private GameListView listView;
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (listView != null) {
                showGames();
            }
        }
    };

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void inflate(final Activity activity) {
        removeAllViews();
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        final FrameLayout adContainer = new FrameLayout(activity);
        content.addView(adContainer);
        listView = new GameGridView(activity);
        listView.setGameStartListener(new GameStartListener() {
            @Override
            public void onGameStart(String gameId) {
                GameInfo game = GameInfoCache.getGameInfo(gameId);
                IAppCallback callback = CmGameSdk.getGameClickCallback();
                if (game != null && callback != null) {
                    callback.gameClickCallback(gameId, game.getName());
                }
                CmGameSdk.showMoveView(activity);
            }
        });
        content.addView(listView);
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        addView(scroll);
        showGames();
        // 列表顶部的模板广告
        ExpressAdManager.getInstance().showAd(0, new ExpressAdManager.ExpressAdCallback() {
            @Override
            public void onAdReady(TTNativeExpressAd ad) {
                adContainer.removeAllViews();
                adContainer.addView(ad.getExpressAdView());
                ad.render();
            }
        });
    }

    private void showGames() {
        List<String> ids = new ArrayList<>();
        CmGameSdkInfo info = GameInfoCache.getGameInfo();
        if (info != null) {
            for (GameInfo game : info.getGameList()) {
                ids.add(game.getGameId());
            }
        }
        listView.setShowData(ids);
        IGameListReadyCallback callback = CmGameSdk.getGameListReadyCallback();
        if (callback != null) {
            callback.onGameListReady();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(updateReceiver, new IntentFilter("action_game_info_update"));
    }

    @Override
    protected void onDetachedFromWindow() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
        ExpressAdManager.getInstance().destroyAd();
        super.onDetachedFromWindow();
    }
}
