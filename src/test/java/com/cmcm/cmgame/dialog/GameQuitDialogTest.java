package com.cmcm.cmgame.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.GameGridView;
import com.cmcm.cmgame.GameListView;
import com.cmcm.cmgame.R;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameQuitDialogTest {
    private final List<String> events = new ArrayList<>();
    private final GameQuitDialog.QuitListener listener = new GameQuitDialog.QuitListener() {
        @Override
        public void onQuit() {
            events.add("quit");
        }

        @Override
        public void onGameStart(String gameId) {
            events.add("start " + gameId);
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }
    };
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        CmGameEndpoints.clear();
        CmGameEndpoints.addGame("app1", "g1", "成语接龙", "益智");
        CmGameEndpoints.addGame("app1", "g2", "消消乐", "休闲");
        CmGameEndpoints.addGame("app1", "g3", "数独", "益智");
        CmGameEndpoints.putConfig("app1", "cmgamesdk_quit_recommend_info.json",
                "[{\"gameId\":\"g2\"},{\"gameId\":\"gone\"},{\"gameId\":\"g3\"}]");
        CmGameEndpoints.putConfig("app1", "cmgamesdk_ad_config.json", "{\"gameEndExpressFeedId\":\"quit1\"}");
        TTAdSdk.init(RuntimeEnvironment.getApplication(), new TTAdConfig.Builder().appId("5001").build());
        GameDataRequesterTest.startSdk("app1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private GameQuitDialog show(int scene, List<String> ids) throws Exception {
        GameQuitDialog dialog = new GameQuitDialog(activity, scene, ids, "tag", "g1", listener);
        dialog.show();
        GameDataRequesterTest.drain();
        return dialog;
    }

    @Test
    public void listSceneShowsRecommendedGamesTipsAndAdAndReleasesTheAdOnQuit() throws Exception {
        CmGameSdk.getAppInfo().setQuitGameConfirmTips("再玩<b>一局</b>吧");
        GameQuitDialog dialog = show(1, null);

        ViewGroup recommend = dialog.findViewById(R.id.cmgame_sdk_game_recommend_layout);
        GameListView list = (GameListView) recommend.getChildAt(0);
        assertEquals(2, list.getChildCount());
        TextView tip = dialog.findViewById(R.id.cmgame_sdk_tv_tv_exit_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("再玩一局吧", tip.getText().toString());
        ViewGroup ad = dialog.findViewById(R.id.cmgame_sdk_ad_container);
        assertEquals(View.VISIBLE, ad.getVisibility());
        assertEquals(1, ad.getChildCount());

        dialog.findViewById(R.id.cmgame_sdk_tv_quit_btn).performClick();
        assertEquals(Arrays.asList("quit"), events);
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(0, ad.getChildCount());
    }

    @Test
    public void gridSceneStartsTheClickedGameAndHidesLongTips() throws Exception {
        CmGameSdk.getAppInfo().setQuitGameConfirmTips(new String(new char[61]).replace('\0', '长'));
        GameQuitDialog dialog = show(2, Arrays.asList("g3", "g1"));

        assertEquals(View.GONE, dialog.findViewById(R.id.cmgame_sdk_tv_tv_exit_tip).getVisibility());
        ViewGroup recommend = dialog.findViewById(R.id.cmgame_sdk_game_recommend_layout);
        GameGridView grid = (GameGridView) recommend.getChildAt(0);
        ViewGroup row = (ViewGroup) grid.getChildAt(0);
        assertEquals(4, row.getChildCount());
        row.getChildAt(1).performClick();
        assertEquals(Arrays.asList("start g1"), events);
        assertFalse(dialog.isShowing());
        assertEquals(View.GONE, dialog.findViewById(R.id.cmgame_sdk_ad_container).getVisibility());
    }

    @Test
    public void recommendationsOffHideTheListAndCancelAndCloseReachTheListener() throws Exception {
        CmGameSdk.getAppInfo().setQuitGameConfirmRecommend(false);
        GameQuitDialog dialog = show(1, null);
        assertEquals(View.GONE, dialog.findViewById(R.id.cmgame_sdk_game_recommend_layout).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.cmgame_sdk_tv_tv_recommend_tip).getVisibility());
        dialog.findViewById(R.id.cmgame_sdk_tv_cancel_btn).performClick();
        assertFalse(dialog.isShowing());

        dialog = show(1, null);
        dialog.findViewById(R.id.cmgame_sdk_iv_close_btn).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("cancel", "cancel"), events);
        assertEquals(View.GONE, dialog.findViewById(R.id.cmgame_sdk_ad_container).getVisibility());
    }
}
