package com.tallator.cmgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.cmcm.cmgame.request.GameDataRequesterTest;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** J9: the CM game centre as the Application starts it and Unity opens it. */
@RunWith(RobolectricTestRunner.class)
public class CMGameTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        StandInServer.stop();
        CmGameEndpoints.clear();
    }

    @Test
    public void sdkStartsFromMetaDataOnlyWithAnAppId() {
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
        meta.putString("cm_game_app_id", " ");
        new CMGame(app);
        meta.remove("cm_game_app_id");
        new CMGame(app);
        assertSame(info, CmGameSdk.getAppInfo());
    }

    /** Counts CmGameSdk's callbacks of the types the activity implements, each holding held. */
    private static int callbacks(CMGameActivity activity, Object held) throws Exception {
        int callbacks = 0;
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
    public void gameCentreShowsServerGamesAndJoinsItsCallbacks() throws Exception {
        StandInServer.start();
        CmGameEndpoints.addGame("cmgame_app_01", "g7", "成语接龙", "益智");
        new CMGame(app);
        GameDataRequesterTest.drain();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UtilSystem.startCMGameActivity();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityController<CMGameActivity> controller =
                Robolectric.buildActivity(CMGameActivity.class, intent).setup();
        CMGameActivity activity = controller.get();
        assertEquals(7, callbacks(activity, activity));
        Field moveField = CmGameSdk.class.getDeclaredField("sMoveView");
        moveField.setAccessible(true);
        View moveView = ((CmGameTopView) moveField.get(null)).getContentView();
        View button = moveView.findViewById(R.id.button_two);

        ViewGroup item = (ViewGroup) find(activity.findViewById(R.id.gameView), "成语接龙").getParent();
        ImageView icon = (ImageView) item.getChildAt(0);
        assertEquals(com.cmcm.cmgame.R.drawable.cmgame_sdk_default_icon,
                shadowOf(icon.getDrawable()).getCreatedFromResId());
        Field model = icon.getTag().getClass().getDeclaredField("model");
        model.setAccessible(true);
        assertEquals("https://cmgame.example/icon/g7.png", model.get(icon.getTag()));

        assertTrue(moveView.getParent() == null);
        item.performClick();
        assertEquals("成语接龙----g7", ShadowLog.getLogsForTag("cmgamesdk_Main2Activity").get(0).msg);
        assertTrue(moveView.isShown());
        assertEquals(View.GONE, button.getVisibility());
        moveView.performClick();
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals("这里被点击了", ShadowToast.getTextOfLatestToast());
        button.performClick();
        assertEquals(View.GONE, button.getVisibility());

        activity.findViewById(R.id.page_back).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, callbacks(activity, null));
        assertNull(moveField.get(null));
    }
}
