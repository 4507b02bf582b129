/*
 * Exercises the four ad managers against TTAdManager, whose static load counter and failNextLoads,
 * emptyNextLoads and imagelessNextLoads switches stand in for load failure, no fill and ads
 * without images. setUp starts the SDK, sets the game-list express feed id and logs each game ad
 * callback. It also attaches a FrameLayout to a live activity to act as the ad container. Every
 * load finishes asynchronously, so tests call GameDataRequesterTest.drain before they check
 * results, and tearDown zeroes the switches so leftover faults do not reach the next test.
 */
package com.cmcm.cmgame.feedad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.cache.GameInfoCache;
import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;
import com.cmcm.cmgame.request.GameDataRequesterTest;
import com.google.gson.Gson;
import com.standin.server.CmGameEndpoints;
import com.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedAdTest {
    /**
     * Game ad callbacks in arrival order, each written as gameId/adType/adAction.
     */
    private final List<String> adActions = new ArrayList<>();
    /**
     * Set as the activity's content view so ad views are added to a container that is really
     * attached.
     */
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        CmGameEndpoints.clear();
        TTAdSdk.init(RuntimeEnvironment.getApplication(), new TTAdConfig.Builder().appId("5001").build());
        GameDataRequesterTest.startSdk("app1");
        CmGameSdk.getAppInfo().getTtInfo().setGameListExpressFeedId("list1");
        CmGameSdk.setGameAdCallback((gameId, adType, adAction) -> adActions.add(gameId + "/" + adType + "/" + adAction));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        // TTAdManager keeps these counts statically, so any failures one test leaves unused would
        // otherwise hit the next test's loads.
        TTAdManager.failNextLoads(0);
        TTAdManager.emptyNextLoads(0);
        TTAdManager.imagelessNextLoads(0);
        StandInServer.stop();
    }

    /**
     * Each express ad's view is a TextView whose text ends in -index, counting in load order,
     * which is how the tests tell the ads apart.
     */
    private static String name(TTNativeExpressAd ad) {
        return ((TextView) ad.getExpressAdView()).getText().toString();
    }

    @Test
    public void expressAdsGoToPositionsInAskedOrderAndLoadUpToTheNeededSize() throws Exception {
        ExpressAdManager manager = ExpressAdManager.getInstance();
        // The manager is a singleton, so destroyAd clears ads and callbacks left by earlier tests.
        manager.destroyAd();
        List<TTNativeExpressAd> at7 = new ArrayList<>();
        List<TTNativeExpressAd> at2 = new ArrayList<>();
        int loads = TTAdManager.loadCount();
        manager.showAd(7, at7::add);
        // Both requests arrive before the drain, so one load serves them in the order they were
        // asked: position 7 gets ad -0 and position 2 gets ad -1.
        manager.showAd(2, at2::add);
        GameDataRequesterTest.drain();
        assertEquals(1, TTAdManager.loadCount() - loads);
        assertTrue(name(at7.get(0)).endsWith("-0"));
        assertTrue(name(at2.get(0)).endsWith("-1"));
        manager.showAd(7, at7::add);
        // A second request for position 7 is answered synchronously, without a drain, with the
        // same ad object it was given before.
        assertSame(at7.get(0), at7.get(1));

        // three ads a load: 5 needed takes one more load, to 6
        manager.setNeedAdSize(5);
        GameDataRequesterTest.drain();
        assertEquals(2, TTAdManager.loadCount() - loads);
    }

    @Test
    public void listFeedAdsRetryOnceOnErrorAndStopWhenTheSwitchIsOff() throws Exception {
        ListFeedAdManager manager = ListFeedAdManager.getInstance();
        manager.destroyAd();
        List<TTFeedAd> got = new ArrayList<>();
        int loads = TTAdManager.loadCount();
        // Five queued failures: the first load fails, the single retry fails too, and the manager
        // stops at two loads with nothing delivered, leaving three failures still queued.
        TTAdManager.failNextLoads(5);
        manager.showAd(0, got::add);
        GameDataRequesterTest.drain();
        assertEquals(2, TTAdManager.loadCount() - loads);
        assertTrue(got.isEmpty());

        // Reset to a single failure: load three fails, its retry (load four) succeeds, and exactly
        // one ad reaches the callback.
        TTAdManager.failNextLoads(1);
        manager.showAd(0, got::add);
        GameDataRequesterTest.drain();
        assertEquals(4, TTAdManager.loadCount() - loads);
        assertEquals(1, got.size());

        // With gameListAdSwitch off in the cached config, raising the needed size starts no load,
        // so the count stays at four.
        GameInfoCache.saveAdConfig(new Gson().fromJson("{\"gameListAdSwitch\":false}", CmGameAdConfig.class));
        manager.setNeedAdSize(3);
        GameDataRequesterTest.drain();
        assertEquals(4, TTAdManager.loadCount() - loads);
    }

    @Test
    public void listManagersRetryNoFillOnceAndGiveTheAdToThePositionsLatestCallback() throws Exception {
        ExpressAdManager express = ExpressAdManager.getInstance();
        ListFeedAdManager list = ListFeedAdManager.getInstance();
        express.destroyAd();
        list.destroyAd();
        List<Object> first = new ArrayList<>();
        List<Object> latest = new ArrayList<>();
        int loads = TTAdManager.loadCount();
        // Each manager's first load returns no ad and is retried once, giving two loads each and
        // four in all, with every fill empty.
        TTAdManager.emptyNextLoads(4);
        express.showAd(0, first::add);
        list.showAd(0, first::add);
        GameDataRequesterTest.drain();
        assertEquals(4, TTAdManager.loadCount() - loads);

        // These later callbacks replace the earlier ones for position 0, so the next ads go only
        // to latest, one from each manager, and first stays empty.
        express.showAd(0, latest::add);
        list.showAd(0, latest::add);
        GameDataRequesterTest.drain();
        assertTrue(first.isEmpty());
        assertEquals(2, latest.size());
    }

    @Test
    public void expressFeedAdHidesWhenNothingIsCachedThenShowsThePreloadAndDismisses() throws Exception {
        ExpressFeedAdManager manager = new ExpressFeedAdManager("quit1");
        // With nothing cached, showAd returns false and hides the container, yet it still starts a
        // load, since after the drain the same call returns true.
        assertFalse(manager.showAd(container, "scene", "g1"));
        assertEquals(View.GONE, container.getVisibility());
        GameDataRequesterTest.drain();

        assertTrue(manager.showAd(container, "scene", "g1"));
        GameDataRequesterTest.drain();
        assertEquals(View.VISIBLE, container.getVisibility());
        assertEquals(1, container.getChildCount());
        // One show report for g1 with ad type 14; no click happens, so nothing else is logged.
        assertEquals(Arrays.asList("g1/14/1"), adActions);

        manager.dismissAd();
        // Dismiss both hides the container and removes the ad view from it.
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void expressFeedAdMovesToAnotherContainerAndADismissBeforeLoadOrRenderEndsIt() throws Exception {
        ExpressFeedAdManager manager = new ExpressFeedAdManager("quit1");
        manager.loadAndShowAd(container, "scene", "g1");
        GameDataRequesterTest.drain();
        FrameLayout other = new FrameLayout(container.getContext());
        // Showing the loaded ad in another container moves its view, leaving the first container
        // empty.
        assertTrue(manager.showAd(other, "scene", "g1"));
        GameDataRequesterTest.drain();
        assertEquals(1, other.getChildCount());
        assertEquals(0, container.getChildCount());

        manager.loadAndShowAd(other, "scene", "g1");
        // Dismissing right after the load request means the finished load must not attach anything
        // to other.
        manager.dismissAd();
        GameDataRequesterTest.drain();
        assertEquals(0, other.getChildCount());
        assertTrue(manager.showAd(container, "scene", "g1"));
        // A dismiss that arrives before rendering completes leaves the container hidden.
        manager.dismissAd();
        GameDataRequesterTest.drain();
        assertEquals(View.GONE, container.getVisibility());
    }

    @Test
    public void feedAdLoaderShowsTheMaterialAndReportsShowAndClick() throws Exception {
        // FeedAdLoader inflates its own layout with a title and an image, filled from the loaded
        // ad's material.
        FeedAdLoader loader = new FeedAdLoader("quit2");
        loader.loadAndShowAd(container, "scene", "g2");
        GameDataRequesterTest.drain();
        assertEquals(View.VISIBLE, container.getVisibility());
        TextView title = container.findViewById(R.id.cmgame_sdk_ad_title);
        assertTrue(title.getText().toString().startsWith("广告"));
        container.findViewById(R.id.cmgame_sdk_flow_ad_image).performClick();
        // The image click adds action 2 after action 1 from the show, both with ad type 13.
        assertEquals(Arrays.asList("g2/13/1", "g2/13/2"), adActions);

        loader.dismissAd();
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void feedAdLoaderShowsAnAdWithoutImagesMovesContainersAndADismissBeforeLoadEndsIt() throws Exception {
        FeedAdLoader loader = new FeedAdLoader("quit2");
        // The next load returns an ad without images, and showAd must still return true for it.
        TTAdManager.imagelessNextLoads(1);
        loader.preloadAd();
        GameDataRequesterTest.drain();
        assertTrue(loader.showAd(container, "scene", "g2"));
        GameDataRequesterTest.drain();
        FrameLayout other = new FrameLayout(container.getContext());
        // Moving to another container empties the first one at once, before any drain.
        assertTrue(loader.showAd(other, "scene", "g2"));
        assertEquals(0, container.getChildCount());
        GameDataRequesterTest.drain();

        loader.loadAndShowAd(other, "scene", "g2");
        // As with the express manager, a dismiss before the load completes leaves nothing attached
        // once the load arrives.
        loader.dismissAd();
        GameDataRequesterTest.drain();
        assertEquals(0, other.getChildCount());
    }
}
