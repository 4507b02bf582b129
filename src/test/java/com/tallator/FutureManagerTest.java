package com.tallator;

import static com.tallator.SplashFlowTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.drabevia.sdk.mduisdk.AdManager;
import com.drabevia.sdk.mduisdk.Constants;
import com.tallator.future.FutureManager;
import com.td.sdktest.R;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FutureManagerTest {
    private MainActivity main;

    @Before
    public void startMain() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        UnityPlayer.sentMessages.clear();
    }

    private int count(int id) {
        return ((ViewGroup) main.findViewById(id)).getChildCount();
    }

    private String lastToUnity() throws Exception {
        if (UnityPlayer.sentMessages.isEmpty()) {
            return null;
        }
        JSONObject json = new JSONObject(UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1)[2]);
        return json.getString("EVENT_ID") + ":" + json.getInt("ret");
    }

    @Test
    public void bannersAppearOnceInTheirContainerAndHide() {
        int[] types = {FutureManager.TYPE_CSJ, FutureManager.TYPE_GDT, FutureManager.TYPE_JOOMOB, 99};
        int[] containers = {R.id.express_container, R.id.express_container, R.id.bannerLayout, R.id.express_container};
        for (int i = 0; i < types.length; i++) {
            FutureManager.type = types[i];
            FutureManager.showBanner("b1", "b2", "b3");
            FutureManager.showBanner("b1", "b2", "b3");
            idle(100);
            assertEquals("type " + types[i], 1, count(containers[i]));
            assertEquals(0, count(containers[i] == R.id.bannerLayout ? R.id.express_container : R.id.bannerLayout));
            FutureManager.hideBanner();
            idle(10);
            assertEquals(0, count(containers[i]));
        }
    }

    @Test
    public void csjBannerTriesItsThreeIdsInOrder() {
        FutureManager.type = FutureManager.TYPE_CSJ;
        int loads = TTAdManager.loadCount();
        TTAdManager.failNextLoads(2);
        FutureManager.showBanner("b1", "b2", "b3");
        idle(100);
        assertEquals(loads + 3, TTAdManager.loadCount());
        assertEquals(1, count(R.id.express_container));
        FutureManager.hideBanner();
        TTAdManager.failNextLoads(3);
        FutureManager.showBanner("b1", "b2", "b3");
        idle(100);
        assertEquals(loads + 6, TTAdManager.loadCount());
        assertEquals(0, count(R.id.express_container));
    }

    @Test
    public void interactionIsTheCsjAdForAnyType() {
        FutureManager.type = FutureManager.TYPE_JOOMOB;
        FutureManager.showInteraction("i1", "i2", "i3");
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(SplashFlowTest.findText(dialog.getWindow().getDecorView(), "广告 " + TTAdManager.loadCount() + "-0") != null);
    }

    @Test
    public void rewardVideosRewardUnityOnlyOnceComplete() throws Exception {
        int[] types = {FutureManager.TYPE_GDT, FutureManager.TYPE_JOOMOB, FutureManager.TYPE_MIDONG};
        String[] events = {"EVENT_ID_REWARD_GDT", "EVENT_ID_REWARD_JOOMOB", "EVENT_ID_REWARD_MD"};
        for (int i = 0; i < types.length; i++) {
            FutureManager.type = types[i];
            FutureManager.showRewardVideo("v" + i);
            idle(100);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            assertEquals(null, lastToUnity());
            idle(3000);
            assertEquals(events[i] + ":1", lastToUnity());
            ShadowDialog.getLatestDialog().dismiss();
            UnityPlayer.sentMessages.clear();
        }
        FutureManager.type = FutureManager.TYPE_CSJ;
        FutureManager.showRewardVideo("v");
        idle(5000);
        assertEquals(null, lastToUnity());
    }

    @Test
    public void aClosedOrFailedVideoSendsNothing() throws Exception {
        FutureManager.type = FutureManager.TYPE_GDT;
        FutureManager.showRewardVideo("g");
        idle(1000);
        ShadowDialog.getLatestDialog().dismiss();
        FutureManager.showRewardVideo("");
        FutureManager.type = FutureManager.TYPE_JOOMOB;
        FutureManager.showRewardVideo("jx");
        FutureManager.showRewardVideo("");
        idle(5000);
        assertEquals(null, lastToUnity());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("error:"));
    }

    @Test
    public void jooMobPlaysACachedVideoAtOnceAndInitsOnlyForANewAppId() throws Exception {
        FutureManager.type = FutureManager.TYPE_JOOMOB;
        FutureManager.showRewardVideo("j1");
        idle(3100);
        Dialog first = ShadowDialog.getLatestDialog();
        first.dismiss();
        idle(10);
        FutureManager.showRewardVideo("j1");
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertTrue(second.isShowing());
        second.dismiss();
        idle(10);
        FutureManager.showRewardVideo("j2");
        assertSame(second, ShadowDialog.getLatestDialog());
        idle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void miDongFallsBackToMetaDataAndInitsOnlyForANewId() {
        FutureManager.type = FutureManager.TYPE_MIDONG;
        AdManager sdk = AdManager.getInstance(main);
        FutureManager.showRewardVideo("");
        assertEquals("md_app_01", sdk.getValue(Constants.CID));
        sdk.init(main, "set elsewhere", "", "", "");
        FutureManager.showRewardVideo("md_app_01");
        assertEquals("set elsewhere", sdk.getValue(Constants.CID));
        FutureManager.showRewardVideo("md2");
        assertEquals("md2", sdk.getValue(Constants.CID));
    }
}
