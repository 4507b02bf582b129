package com.tallator.cmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.H5GameActivity;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.cmcm.cmgame.request.GameDataRequesterTest;
import com.cmcm.cmgame.request.UserSession;
import com.cmcm.cmgame.view.CmGameTopView;
import com.standin.server.CmGameEndpoints;
import com.standin.server.StandInServer;
import com.tallator.MainActivity;
import com.tallator.utils.UtilSystem;
import com.td.sdktest.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

/** The CM game centre as the Application starts it and Unity opens it. */
@RunWith(RobolectricTestRunner.class)
public class CMGameTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void sdkStartsFromMetaDataOnlyWithAnAppId() {
        // The Application has already started the SDK before the test, so these values show what
        // it read from the meta-data.
        CmGameAppInfo info = CmGameSdk.getAppInfo();
        assertSame(app, CmGameSdk.getApplication());
        assertEquals("cmgame_app_01", info.getAppId());
        assertEquals("https://cmgame.example", info.getAppHost());
        assertEquals("cm_reward_01", info.getTtInfo().getRewardVideoId());
        assertEquals("cm_full_01", info.getTtInfo().getFullVideoId());
        assertEquals("cm_feed_01", info.getTtInfo().getGameListExpressFeedId());
        assertTrue(CmGameSdk.getImageLoader() instanceof CmGameImageLoader);

        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        // With a blank or missing app id, a new CMGame leaves the SDK's app info as the same
        // instance.
        meta.putString("cm_game_app_id", " ");
        new CMGame(app);
        meta.remove("cm_game_app_id");
        new CMGame(app);
        assertSame(info, CmGameSdk.getAppInfo());
    }

    /** Counts CmGameSdk's callbacks of the types the activity implements, each holding held. */
    private static int callbacks(CMGameActivity activity, Object held) throws Exception {
        int callbacks = 0;
        // Every static field of CmGameSdk whose interface type the activity implements counts as a
        // callback slot, and each slot must hold held.
        for (Field field : CmGameSdk.class.getDeclaredFields()) {
            field.setAccessible(true);
            if (field.getType().isInterface() && field.getType().isInstance(activity)) {
                assertSame(field.getName(), held, field.get(null));
                callbacks++;
            }
        }
        return callbacks;
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void gameCentreOpensAGameAndQuitReportsItsPlayTime() throws Exception {
        // the SDK's start, as the Application makes it, with the servers up
        StandInServer.start();
        new CMGame(app);
        GameDataRequesterTest.drain();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UtilSystem.startCMGameActivity();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<CMGameActivity> controller =
                Robolectric.buildActivity(CMGameActivity.class, intent).setup();
        CMGameActivity activity = controller.get();
        // Seven callback slots point at the activity while it is open.
        assertEquals(7, callbacks(activity, activity));
        // the device's account from the server, handed on as the activity registers
        long uid = UserSession.getInstance().getUid();
        assertTrue(uid > 0);
        assertTrue(log().contains("onGameAccount loginInfo: {\"uid\":" + uid + ",\"token\""));
        // sMoveView is private, so the floating view is reached by reflection.
        Field moveField = CmGameSdk.class.getDeclaredField("sMoveView");
        moveField.setAccessible(true);
        View moveView = ((CmGameTopView) moveField.get(null)).getContentView();
        View button = moveView.findViewById(R.id.button_two);

        // each tab's name over its games
        View centre = activity.findViewById(R.id.gameView);
        // The tab labels and game grids are siblings: each label's grid comes right after it, and
        // the next label sits two positions on.
        ViewGroup tabs = (ViewGroup) find(centre, "益智").getParent();
        int puzzle = tabs.indexOfChild(find(centre, "益智"));
        assertTrue(find(tabs.getChildAt(puzzle + 1), "数独") != null);
        assertEquals(puzzle + 2, tabs.indexOfChild(find(centre, "休闲")));
        ViewGroup item = (ViewGroup) find(tabs.getChildAt(puzzle + 1), "成语接龙").getParent();
        ImageView icon = (ImageView) item.getChildAt(0);
        // The icon still shows the SDK's default drawable, while the model field of its tag holds
        // the URL built from the app host.
        assertEquals(com.cmcm.cmgame.R.drawable.cmgame_sdk_default_icon,
                shadowOf(icon.getDrawable()).getCreatedFromResId());
        Field model = icon.getTag().getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertEquals("https://cmgame.example/icon/chengyujielong.png", model.get(icon.getTag()));

        item.performClick();
        assertTrue(log().endsWith("|成语接龙----chengyujielong"));
        ActivityController<H5GameActivity> gameController =
                Robolectric.buildActivity(H5GameActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        H5GameActivity game = gameController.get();
        WebView webView = game.findViewById(com.cmcm.cmgame.R.id.cmgame_sdk_web_view);
        assertEquals("https://cmgame.example/game/chengyujielong/", shadowOf(webView).getLastLoadedUrl());
        // The floating view stays detached until the page reports that it has finished loading.
        assertTrue(moveView.getParent() == null);
        // the game's page has loaded
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
        assertTrue(moveView.isShown());
        assertSame(game.getWindow().getDecorView(), moveView.getRootView());
        // The extra button starts hidden. A click on the floating view shows it, and a click on
        // the button hides it again.
        assertEquals(View.GONE, button.getVisibility());
        moveView.performClick();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("这里被点击了", ShadowToast.getTextOfLatestToast());
        button.performClick();
        assertEquals(View.GONE, button.getVisibility());

        // play time counts only while the game is in front
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        gameController.pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        gameController.resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        game.onBackPressed();
        GameDataRequesterTest.drain();
        Dialog quit = ShadowDialog.getLatestDialog();
        assertTrue(quit.isShowing());
        ViewGroup recommend = quit.findViewById(com.cmcm.cmgame.R.id.cmgame_sdk_game_recommend_layout);
        assertTrue(find(recommend, "数独") != null && find(recommend, "跳一跳") != null);
        // The quit dialog's ad container holds exactly one ad.
        assertEquals(1, ((ViewGroup) quit.findViewById(com.cmcm.cmgame.R.id.cmgame_sdk_ad_container)).getChildCount());
        quit.findViewById(com.cmcm.cmgame.R.id.cmgame_sdk_tv_quit_btn).performClick();
        GameDataRequesterTest.drain();
        assertTrue(game.isFinishing());
        assertEquals(Integer.valueOf(40), CmGameEndpoints.playTime(String.valueOf(uid), "chengyujielong"));
        assertTrue(log().contains("gameExitInfoCallback: {\"gameId\":\"chengyujielong\",\"name\":\"成语接龙\""));
        // The callbacks fire in this order, with the play-time report coming before the exit
        // information.
        assertTrue(log().contains("gameStateCallback: 1|onVisible|gameStateCallback: 2|gameStateCallback: 3|"
                + "onGameAdAction gameId: chengyujielong adType: 14 adAction: 1|"
                + "play game ：chengyujielongplayTimeInSeconds : 40|gameExitInfoCallback"));
        assertTrue(log().endsWith("|gameStateCallback: 4"));

        activity.findViewById(R.id.page_back).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // Running the looper lets the work posted during destroy finish before the slots are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, callbacks(activity, null));
        assertNull(moveField.get(null));
    }

    /** What CMGameActivity's callbacks logged, one line each, joined by |. */
    private static String log() {
        // Lines are joined with "|", so a run of callbacks can be matched as one substring.
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("cmgamesdk_Main2Activity")) {
            log.append(log.length() == 0 ? "" : "|").append(item.msg);
        }
        return log.toString();
    }
}
