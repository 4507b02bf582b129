/*
 * Tests GameDataRequester's four fetches (game list, classify tabs, ad config and quit
 * recommendations) against CmGameEndpoints on StandInServer. Each fetch fills GameInfoCache,
 * writes a file beside CacheFileUtil's cache directory, and may send a local broadcast. Its static
 * helpers startSdk, drain and openGame are also what the dialog and ad tests use to start the SDK,
 * wait for background work and open a game screen. setUp registers the broadcast receiver before
 * startSdk so that the updates from the first fetches are counted too.
 */
package com.cmcm.cmgame.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.H5GameActivity;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.cache.GameInfoCache;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.cmcm.cmgame.gamedata.bean.CmGameAdConfig;
import com.cmcm.cmgame.gamedata.bean.CmQuitRecommendInfo;
import com.cmcm.cmgame.utils.CacheFileUtil;
import com.cmcm.cmgame.utils.TaskRunner;
import com.standin.server.CmGameEndpoints;
import com.standin.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class GameDataRequesterTest {
    /**
     * Broadcast actions received since setUp, in order, used to check when an update is announced.
     */
    private final List<String> actions = new ArrayList<>();
    private Application app;

    /** Starts the SDK as CMGame does, against the stand-in server, and waits for its fetches. */
    public static Application startSdk(String appId) throws Exception {
        StandInServer.start();
        // Clearing the four cached values first means that whatever the tests read was fetched by
        // this start and not left over from an earlier test.
        GameInfoCache.saveGameInfo(null);
        GameInfoCache.saveClassifyTabsInfo(null);
        GameInfoCache.saveAdConfig(null);
        GameInfoCache.saveQuitRecommendInfo(null);
        Application app = RuntimeEnvironment.getApplication();
        CmGameAppInfo info = new CmGameAppInfo();
        info.setAppId(appId);
        info.setAppHost("https://cmgame.example/");
        CmGameSdk.initCmGameSdk(app, info, null, true);
        // Initialisation queues the fetches on TaskRunner, and drain waits until they have run.
        drain();
        return app;
    }

    /** Waits for the tasks before it on TaskRunner's thread, then runs the main looper. */
    public static void drain() throws Exception {
        final CountDownLatch latch = new CountDownLatch(1);
        TaskRunner.execute(new TaskRunner.Task() {
            @Override
            public String getName() {
                return "drain";
            }

            @Override
            public void run() {
                latch.countDown();
            }
        });
        // The 30 second bound turns a stuck task queue into a failed assertion instead of a hang.
        assertTrue(latch.await(30, TimeUnit.SECONDS));
        // Runs what the finished tasks posted to the main thread, such as cache broadcasts and UI
        // updates.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the game screen of a game, as a click in the game centre does. */
    public static ActivityController<H5GameActivity> openGame(String gameId) {
        Activity centre = Robolectric.buildActivity(Activity.class).setup().get();
        H5GameActivity.show(centre, gameId);
        // Builds the activity from the intent that show started, and setup takes it through
        // create, start and resume.
        return Robolectric.buildActivity(H5GameActivity.class, shadowOf(centre).getNextStartedActivity()).setup();
    }

    private String cacheFile(String name) {
        // Cache files are stored in the parent of CacheFileUtil's cache directory, not inside it.
        return new File(CacheFileUtil.getCacheDir(app).getParentFile(), name).getPath();
    }

    @Before
    public void setUp() throws Exception {
        CmGameEndpoints.clear();
        CmGameEndpoints.addGame("app1", "g1", "成语接龙", "益智");
        CmGameEndpoints.addGame("app1", "g2", "消消乐", "休闲");
        CmGameEndpoints.putConfig("app1", "cmgamesdk_ad_config.json", "{\"gameListFeedId\":\"list1\"}");
        CmGameEndpoints.putConfig("app1", "cmgamesdk_quit_recommend_info.json", "[{\"gameId\":\"g2\"}]");
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter("action_game_info_update") {
            {
                // The anonymous subclass's initializer adds the second action, so one receiver
                // records both kinds of update.
                addAction("action_game_classify_tabs_info_update");
            }
        });
        app = startSdk("app1");
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void fetchesFillCacheAndFilesAndBroadcastOnlyOnChange() throws Exception {
        assertEquals(2, GameInfoCache.getGameInfo().getGameList().size());
        assertEquals("消消乐", GameInfoCache.getGameInfo("g2").getName());
        assertEquals("休闲", GameInfoCache.getClassifyTabsInfo().getTabs().get(1).getName());
        assertEquals("list1", GameInfoCache.getAdConfig().getGameListFeedId());
        assertEquals("g2", GameInfoCache.getQuitRecommendInfo().getQuitGameList().get(0).getGameId());
        assertTrue(CacheFileUtil.readString(cacheFile("cmgamenetinfo.json")).contains("成语接龙"));
        assertTrue(CacheFileUtil.readString(cacheFile("cmgamenet_classify_info_1.json")).contains("g2"));
        assertEquals("{\"gameListFeedId\":\"list1\"}", CacheFileUtil.readString(cacheFile("cmgamenet_ad_config.json")));
        assertEquals("[{\"gameId\":\"g2\"}]", CacheFileUtil.readString(cacheFile("cmgamenet_quit_recommend_info.json")));
        // One broadcast per action from the start's game list and classify fetches.
        assertEquals(2, actions.size());

        // the same data again: no broadcast
        GameDataRequester.fetchGameData();
        GameDataRequester.fetchGameClassifyData();
        drain();
        assertEquals(2, actions.size());

        // a new game: the cache and the file change and one update is broadcast for each
        CmGameEndpoints.addGame("app1", "g3", "数独", "益智");
        GameDataRequester.fetchGameData();
        GameDataRequester.fetchGameClassifyData();
        drain();
        assertEquals(3, GameInfoCache.getGameInfo().getGameList().size());
        assertTrue(CacheFileUtil.readString(cacheFile("cmgamenetinfo.json")).contains("数独"));
        // Two earlier broadcasts plus one new one for each of the two fetches gives four.
        assertEquals(4, actions.size());
    }

    @Test
    public void failedOrMalformedAnswersLeaveTheCache() throws Exception {
        Object gameInfo = GameInfoCache.getGameInfo();
        CmGameAdConfig adConfig = GameInfoCache.getAdConfig();
        CmQuitRecommendInfo quit = GameInfoCache.getQuitRecommendInfo();
        // A truncated JSON ad config, a missing recommendation config and an unknown app id each
        // make a fetch fail or return unusable data.
        CmGameEndpoints.putConfig("app1", "cmgamesdk_ad_config.json", "{\"gameListFeedId\":");
        CmGameEndpoints.putConfig("app1", "cmgamesdk_quit_recommend_info.json", null);
        // fetchGameData uses the app id from getAppInfo, whereas the two config fetches are given
        // "app1" directly.
        CmGameSdk.getAppInfo().setAppId("unknown");
        GameDataRequester.fetchGameData();
        GameDataRequester.fetchGameAdConfig("app1", false);
        GameDataRequester.fetchQuitRecommendInfo("app1", false);
        drain();
        // assertSame proves each cache still holds the same object, not an equal copy, and the ad
        // config file keeps its old content.
        assertSame(gameInfo, GameInfoCache.getGameInfo());
        assertSame(adConfig, GameInfoCache.getAdConfig());
        assertSame(quit, GameInfoCache.getQuitRecommendInfo());
        assertEquals("{\"gameListFeedId\":\"list1\"}", CacheFileUtil.readString(cacheFile("cmgamenet_ad_config.json")));
        assertEquals(2, actions.size());
    }

    @Test
    public void theGameScreenReportsPlayTimeAndGameDataOfTheDevicesAccount() throws Exception {
        // Starting the SDK gives the device's UserSession a positive uid, under which play time
        // and game data are reported.
        long uid = UserSession.getInstance().getUid();
        assertTrue(uid > 0);
        H5GameActivity game = openGame("g1").get();
        WebView page = game.findViewById(R.id.cmgame_sdk_web_view);
        // The page's JavaScript interface, registered as CmGameSdk, is called directly, as the
        // game's script would.
        H5GameActivity.GameJsInterface js = (H5GameActivity.GameJsInterface) shadowOf(page).getJavascriptInterface("CmGameSdk");
        js.setGameData("{\"level\":3}");
        // Forty-five seconds of main looper time must come out as exactly 45 in the play-time
        // report sent when the player quits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
        game.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.cmgame_sdk_tv_quit_btn).performClick();
        drain();
        assertEquals(Integer.valueOf(45), CmGameEndpoints.playTime(String.valueOf(uid), "g1"));
        assertEquals("{\"level\":3}", CmGameEndpoints.gameData(String.valueOf(uid), "g1"));

        // a set-up with an account asks for none; without one, game data is not reported
        startSdk("app1");
        // A second start keeps the uid it already has.
        assertEquals(uid, UserSession.getInstance().getUid());
        // A zero uid with an empty token leaves no account, so the new game data is not reported
        // and the stored level 3 stays.
        UserSession.getInstance().setSession(0, "");
        js.setGameData("{\"level\":4}");
        drain();
        assertNull(CmGameEndpoints.gameData("0", "g1"));
        assertEquals("{\"level\":3}", CmGameEndpoints.gameData(String.valueOf(uid), "g1"));
    }
}
