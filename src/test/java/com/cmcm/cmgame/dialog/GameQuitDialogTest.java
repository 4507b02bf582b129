/*
 * Drives the quit dialog that pressing back on H5GameActivity opens. setUp gives app1 five games,
 * a quit recommendation list and an express feed id, starts the SDK and opens game g1. Each test
 * gets the dialog through back(), which drains TaskRunner and the main looper so that
 * recommendations and the ad are in place before any view is read. The tests cover the list and
 * grid layouts, how tip text is shown or hidden, how the ad container is released, and which
 * buttons finish the game.
 */
package com.cmcm.cmgame.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.GameGridView;
import com.cmcm.cmgame.GameListView;
import com.cmcm.cmgame.H5GameActivity;
import com.cmcm.cmgame.R;
import com.cmcm.cmgame.request.GameDataRequester;
import com.cmcm.cmgame.request.GameDataRequesterTest;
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

/** The quit dialog as back on the game screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class GameQuitDialogTest {
    /**
     * Controller of the g1 game screen, built fresh in every setUp so that a test that finishes
     * the game cannot affect the next one.
     */
    private ActivityController<H5GameActivity> game;

    @Before
    public void setUp() throws Exception {
        CmGameEndpoints.clear();
        CmGameEndpoints.addGame("app1", "g1", "成语接龙", "益智");
        CmGameEndpoints.addGame("app1", "g2", "消消乐", "休闲");
        CmGameEndpoints.addGame("app1", "g3", "数独", "益智");
        CmGameEndpoints.addGame("app1", "g4", "猜字谜", "益智");
        CmGameEndpoints.addGame("app1", "g5", "跳一跳", "休闲");
        // "gone" is not one of the registered games, so it must be dropped: the list scene expects
        // only g2 and g3.
        CmGameEndpoints.putConfig("app1", "cmgamesdk_quit_recommend_info.json",
                "[{\"gameId\":\"g2\"},{\"gameId\":\"gone\"},{\"gameId\":\"g3\"}]");
        CmGameEndpoints.putConfig("app1", "cmgamesdk_ad_config.json", "{\"gameEndExpressFeedId\":\"quit1\"}");
        TTAdSdk.init(RuntimeEnvironment.getApplication(), new TTAdConfig.Builder().appId("5001").build());
        GameDataRequesterTest.startSdk("app1");
        game = GameDataRequesterTest.openGame("g1");
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private Dialog back() throws Exception {
        // Back shows the dialog instead of leaving, and drain lets its async recommendation and ad
        // work finish first.
        game.get().onBackPressed();
        GameDataRequesterTest.drain();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails at once unless the newest dialog is a GameQuitDialog that is actually showing.
        assertTrue(dialog instanceof GameQuitDialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void listSceneShowsRecommendedGamesTipsAndAdAndReleasesTheAdOnQuit() throws Exception {
        // The tip carries HTML tags, and the assertion below expects them rendered away, leaving
        // only the plain text.
        CmGameSdk.getAppInfo().setQuitGameConfirmTips("再玩<b>一局</b>吧");
        Dialog dialog = back();

        ViewGroup recommend = dialog.findViewById(R.id.cmgame_sdk_game_recommend_layout);
        GameListView list = (GameListView) recommend.getChildAt(0);
        assertFalse(list instanceof GameGridView);
        // Two rows for the three configured ids, because the unknown "gone" id yields no entry.
        assertEquals(2, list.getChildCount());
        TextView tip = dialog.findViewById(R.id.cmgame_sdk_tv_tv_exit_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("再玩一局吧", tip.getText().toString());
        ViewGroup ad = dialog.findViewById(R.id.cmgame_sdk_ad_container);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(1, ad.getChildCount());

        // Quit must finish the game, close the dialog, and both hide and empty the ad container,
        // so the ad view is not left attached.
        dialog.findViewById(R.id.cmgame_sdk_tv_quit_btn).performClick();
        assertTrue(game.get().isFinishing());
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(0, ad.getChildCount());
    }

    @Test
    public void gridSceneOpensTheClickedGameAndHidesLongTips() throws Exception {
        // four recommended games besides this one fill a grid row
        CmGameEndpoints.putConfig("app1", "cmgamesdk_quit_recommend_info.json",
                "[{\"gameId\":\"g3\"},{\"gameId\":\"g1\"},{\"gameId\":\"g2\"},{\"gameId\":\"g4\"},{\"gameId\":\"g5\"}]");
        // setUp already cached the three-item list, so the new config is fetched again and drained
        // before back reads it.
        GameDataRequester.fetchQuitRecommendInfo("app1", false);
        GameDataRequesterTest.drain();
        // A 61-character tip must be hidden, whereas the short tip in the list test is shown.
        CmGameSdk.getAppInfo().setQuitGameConfirmTips(new String(new char[61]).replace('\0', '长'));
        Dialog dialog = back();

        assertEquals(View.GONE, dialog.findViewById(R.id.cmgame_sdk_tv_tv_exit_tip).getVisibility());
        ViewGroup recommend = dialog.findViewById(R.id.cmgame_sdk_game_recommend_layout);
        GameGridView grid = (GameGridView) recommend.getChildAt(0);
        ViewGroup row = (ViewGroup) grid.getChildAt(0);
        // Five ids minus the current game g1 leave four, which fill one grid row.
        assertEquals(4, row.getChildCount());
        // In order g3, g2, g4, g5 once g1 is skipped, index 1 is g2, which matches the URL
        // expected below.
        row.getChildAt(1).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.cmgame_sdk_ad_container).getVisibility());
        assertTrue(game.get().isFinishing());
        Intent next = shadowOf(game.get()).getNextStartedActivity();
        // The clicked game starts a new H5GameActivity; building it from that intent checks that
        // it loads appHost plus game/g2/.
        WebView page = Robolectric.buildActivity(H5GameActivity.class, next).setup().get()
                .findViewById(R.id.cmgame_sdk_web_view);
        assertEquals("https://cmgame.example/game/g2/", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void recommendationsOffHideTheListAndCancelAndCloseGoBackToTheGame() throws Exception {
        // With recommendations turned off, the list and its heading are hidden but the dialog
        // still opens.
        CmGameSdk.getAppInfo().setQuitGameConfirmRecommend(false);
        Dialog dialog = back();
        assertEquals(View.GONE, dialog.findViewById(R.id.cmgame_sdk_game_recommend_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.cmgame_sdk_tv_tv_recommend_tip).getVisibility());
        // Cancel only dismisses the dialog, so back can open it a second time on the same game.
        dialog.findViewById(R.id.cmgame_sdk_tv_cancel_btn).performClick();
        assertFalse(dialog.isShowing());

        dialog = back();
        dialog.findViewById(R.id.cmgame_sdk_iv_close_btn).performClick();
        assertFalse(dialog.isShowing());
        // Close also leaves the game running, yet the ad container is still hidden.
        assertFalse(game.get().isFinishing());
        assertEquals(View.GONE, dialog.findViewById(R.id.cmgame_sdk_ad_container).getVisibility());
    }
}
