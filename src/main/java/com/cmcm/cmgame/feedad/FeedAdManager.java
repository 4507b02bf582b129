/*
 * Chooses and reuses the loader for the quit dialog's feed ad. The express id from the server ad
 * config comes first, then the plain feed id. A loader is reused while its id stays the same. With
 * neither id, the container is hidden.
 */
package com.cmcm.cmgame.feedad;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.cmcm.cmgame.gamedata.GameDataManager;

/**
 * 退出弹窗的信息流广告：广告配置有模板广告位时用 ExpressFeedAdManager，否则有自渲染广告位时用 FeedAdLoader
 */
public class FeedAdManager {
    /**
     * Created lazily under the class lock, so there is one instance per process.
     */
    private static FeedAdManager instance;
    private ExpressFeedAdManager expressAd;
    private String expressId;
    private FeedAdLoader feedAd;
    private String feedId;

    public static synchronized FeedAdManager getInstance() {
        if (instance == null) {
            instance = new FeedAdManager();
        }
        return instance;
    }

    public void showAd(ViewGroup container, String tag, String extra) {
        String id = GameDataManager.getGameEndExpressFeedId();
        if (!TextUtils.isEmpty(id)) {
            // A new id replaces the cached loader. The same id reuses the loaded ad and only shows
            // it.
            if (expressAd == null || !id.equals(expressId)) {
                // 第一次：加载完成后直接显示
                expressId = id;
                expressAd = new ExpressFeedAdManager(id);
                expressAd.loadAndShowAd(container, tag, extra);
            } else {
                expressAd.showAd(container, tag, extra);
            }
            return;
        }
        id = GameDataManager.getGameEndFeedId();
        if (!TextUtils.isEmpty(id)) {
            if (feedAd == null || !id.equals(feedId)) {
                feedId = id;
                feedAd = new FeedAdLoader(id);
                feedAd.loadAndShowAd(container, tag, extra);
            } else {
                feedAd.showAd(container, tag, extra);
            }
            return;
        }
        // No ad id is configured, so the slot takes no space.
        container.setVisibility(View.GONE);
    }

    /**
     * Dismisses the ads but keeps the loaders, so the next showAd with the same id can reuse them.
     */
    public void releaseAd() {
        if (expressAd != null) {
            expressAd.dismissAd();
        }
        if (feedAd != null) {
            feedAd.dismissAd();
        }
    }
}
