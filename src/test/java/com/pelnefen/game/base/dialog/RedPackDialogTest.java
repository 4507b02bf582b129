package com.pelnefen.game.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.pelnefen.game.base.event.GetCoinEvent;
import com.pelnefen.game.base.http.HttpCallbackDecode;
import com.standin.server.StandInServer;
import com.td.sdktest.R;
import com.vallavan.lib.leto.Leto;
import com.vallavan.lib.leto.api.ApiContainer;
import com.vallavan.lib.leto.api.mgc.RedPackRequest;
import com.vallavan.lib.leto.mgc.bean.AddCoinResultBean;
import com.vallavan.lib.leto.mgc.bean.CoinDialogScene;
import com.vallavan.lib.leto.mgc.dialog.IMGCCoinDialogListener;
import com.vallavan.lib.leto.mgc.model.MGCSharedModel;
import com.vallavan.lib.leto.mgc.thirdparty.IMintage;
import com.vallavan.lib.leto.mgc.thirdparty.MintageRequest;
import com.vallavan.lib.leto.mgc.thirdparty.MintageResult;
import com.vallavan.lib.leto.mgc.util.MGCApiUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RedPackDialogTest {
    /**
     * Toast text expected whenever a grant fails, times out or is refused.
     */
    private static final String FAILED = "金币领取失败, 请稍后再试";
    private Activity activity;
    /**
     * Holds each onExit call as "videoShown:coins", in order across one test.
     */
    private final List<String> exits = new ArrayList<>();
    private int coinEvents;

    /**
     * The static flags persist between tests, so every test starts with all ads loaded,
     * server-side coins and a balance of -1 that a later wait can see change.
     */
    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ApiContainer.adFill = true;
        ApiContainer.videoLoaded = true;
        ApiContainer.interstitialLoaded = true;
        MGCSharedModel.thirdpartyCoin = false;
        MGCSharedModel.myCoin = -1;
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering stops this instance from counting events posted during later tests.
        EventBus.getDefault().unregister(this);
        StandInServer.stop();
    }

    @Subscribe
    public void onCoinEvent(GetCoinEvent event) {
        coinEvents++;
    }

    private RedPackRequest request(int coin, int ratio) {
        RedPackRequest request = new RedPackRequest();
        request.coin = coin;
        request.videoRatio = ratio;
        request.listener = new IMGCCoinDialogListener() {
            public void onExit(boolean videoShown, int coins) {
                exits.add(videoShown + ":" + coins);
            }
        };
        return request;
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Polls up to 500 times at 20 ms, about 10 seconds, and drains the main looper each turn so
     * callbacks posted from network threads run; the final assert fails the test if time ran out.
     */
    private void waitFor(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(0);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // 600 ms lets delayed steps started by the click run before the next check.
        idle(600);
    }

    private Dialog open(RedPackRequest request) {
        // Reset here because some tests turn videoLoaded off.
        ApiContainer.videoLoaded = true;
        RedPackDialog dialog = new RedPackDialog(activity, request);
        dialog.show();
        idle(0);
        click(dialog, R.id.open);
        return dialog;
    }

    /**
     * Confirms the ad prompt through its positive button.
     */
    private void watchAd() {
        click(ShadowDialog.getLatestDialog(), android.R.id.button1);
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void videoThenTheServerGrantsAndTheResultShowsThem() throws Exception {
        final boolean[] given = new boolean[1];
        // Grants 500 first so the balance read on open is known, then waits for the server to
        // confirm.
        MGCApiUtil.addCoin(activity, "g", 500, "", 1, new HttpCallbackDecode<AddCoinResultBean>(activity, null) {
            public void onDataSuccess(AddCoinResultBean data) {
                given[0] = true;
            }
        });
        waitFor(() -> given[0]);
        // 100 coins with a video ratio of 3 show as 300 after the ad.
        Dialog dialog = open(request(100, 3));
        waitFor(() -> MGCSharedModel.myCoin == 500);
        watchAd();
        waitFor(() -> coinEvents == 1);
        idle(2000);
        assertEquals("300", text(dialog, R.id.result_coin));
        assertEquals("0.03元", text(dialog, R.id.result_money));
        assertEquals("距离提现还差0.22", text(dialog, R.id.result_hint));
        click(dialog, R.id.claim);
        assertEquals("[true:300]", exits.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void serverFailureCoinLimitAndNoAnswerCloseWithTheFailure() throws Exception {
        // A request of 0 coins makes the server grant fail; a GetCoinEvent is still posted, and
        // then the failure toast shows.
        open(request(0, 3));
        watchAd();
        waitFor(() -> coinEvents == 1);
        idle(2000);
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());

        // 5000 coins with ratio 3 ends in an alert whose positive button closes it; both failures
        // exit with true:0.
        open(request(5000, 3));
        watchAd();
        waitFor(() -> coinEvents == 2);
        idle(0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(2000);
        assertEquals("[true:0, true:0]", exits.toString());

        // A mint that never answers: the dialog still shows after 4 seconds and has closed with
        // the failure toast by 6.
        MGCSharedModel.thirdpartyCoin = true;
        Leto.getInstance().setThirdpartyMintage(new IMintage() {
            public void requestMintage(Context context, MintageRequest request) {
            }
        });
        // Clears earlier toasts so the final check sees only this case's failure.
        ShadowToast.reset();
        Dialog dialog = open(request(10, 3));
        watchAd();
        idle(4000);
        assertTrue(dialog.isShowing());
        idle(2000);
        assertFalse(dialog.isShowing());
        assertEquals(FAILED, ShadowToast.getTextOfLatestToast());
        assertEquals("[true:0, true:0, true:0]", exits.toString());
    }

    @Test
    public void aMintGrantsTheCoinsWhenThirdpartyCoinIsSet() {
        MGCSharedModel.thirdpartyCoin = true;
        Leto.getInstance().setThirdpartyMintage(new IMintage() {
            public void requestMintage(Context context, MintageRequest request) {
                // Approves only a request of 30 coins. 10 times ratio 3 is approved and shows 77,
                // while 10 times ratio 2 is 20, refused with code 1, and ends as true:0.
                boolean ok = request.getCoin() == 30;
                request.notifyMintageResult(new MintageResult(ok ? 0 : 1, "", ok ? 77 : 0));
            }
        });
        Dialog dialog = open(request(10, 3));
        watchAd();
        idle(2000);
        assertEquals("77", text(dialog, R.id.result_coin));
        click(dialog, R.id.claim);

        open(request(10, 2));
        watchAd();
        idle(2000);
        assertEquals("[true:77, true:0]", exits.toString());
    }

    @Test
    public void abortWithAndWithoutAnInterstitialAndAdsNotReady() {
        // With an interstitial loaded, abort keeps the dialog open until the ad prompt is
        // confirmed.
        RedPackDialog dialog = new RedPackDialog(activity, request(10, 3));
        dialog.show();
        click(dialog, R.id.abort);
        assertTrue(dialog.isShowing());
        watchAd();
        assertFalse(dialog.isShowing());

        dialog = new RedPackDialog(activity, request(10, 3));
        dialog.show();
        // The test expects this second abort, and the back press below, to close at once, each
        // exiting with false:0.
        click(dialog, R.id.abort);
        assertFalse(dialog.isShowing());
        dialog = new RedPackDialog(activity, request(10, 3));
        dialog.show();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertEquals("[false:0, false:0, false:0]", exits.toString());

        // With no video loaded, open only shows a toast and leaves the flag true. The next open
        // shows the prompt, and cancelling it shows another toast and re-enables the open button.
        ApiContainer.videoLoaded = false;
        dialog = new RedPackDialog(activity, request(10, 3));
        dialog.show();
        click(dialog, R.id.open);
        assertEquals("广告还未准备好", ShadowToast.getTextOfLatestToast());
        assertTrue(ApiContainer.videoLoaded);
        click(dialog, R.id.open);
        ShadowDialog.getLatestDialog().cancel();
        idle(0);
        assertEquals("广告还没准备好", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.findViewById(R.id.open).isEnabled());
    }

    @Test
    public void redPack2OpensTheCoinDialogOrAborts() throws Exception {
        // RedPackDialog2 closes on open and shows a coin dialog with 20 times ratio 2, so 40
        // coins; its video button then leads to the ad prompt.
        RedPackRequest request = request(20, 2);
        request.scene = CoinDialogScene.SCENE_EVENT;
        request.credit = "credit-1";
        RedPackDialog2 dialog = new RedPackDialog2(activity, request);
        dialog.show();
        click(dialog, R.id.open);
        idle(1000);
        assertFalse(dialog.isShowing());
        Dialog coinDialog = ShadowDialog.getLatestDialog();
        assertEquals("40", text(coinDialog, R.id.coin));
        click(coinDialog, R.id.video);
        watchAd();
        waitFor(() -> !exits.isEmpty());
        assertEquals("[true:40]", exits.toString());
        assertFalse(coinDialog.isShowing());

        // Without an interstitial, abort closes at once; a back press on either dialog also exits
        // with false:0.
        ApiContainer.interstitialLoaded = false;
        dialog = new RedPackDialog2(activity, request(20, 2));
        dialog.show();
        click(dialog, R.id.abort);
        assertFalse(dialog.isShowing());
        assertEquals("[true:40, false:0]", exits.toString());

        dialog = new RedPackDialog2(activity, request(20, 2));
        dialog.show();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        dialog = new RedPackDialog2(activity, request(20, 2));
        dialog.show();
        click(dialog, R.id.open);
        idle(1000);
        ShadowDialog.getLatestDialog().onBackPressed();
        assertEquals("[true:40, false:0, false:0, false:0]", exits.toString());
    }
}
