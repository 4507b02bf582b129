/*
 * Exercises the static UtilSystem helpers Unity calls, which act through the MainActivity set up
 * last. They start the settings, share and web pages, fill the clipboard, compare API levels, read
 * manifest meta-data and open the Leto game centre. Started intents are read back from the
 * activity's shadow. Work the helpers post to the main thread runs only when the main looper is
 * idled, so tests idle it before asserting.
 */
package com.tallator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.tallator.MainActivity;
import com.tallator.letogame.LetoGame;
import com.util.view.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The helpers Unity calls, with MainActivity as Unity's current activity. */
@RunWith(RobolectricTestRunner.class)
public class UtilSystemTest {
    private Application app;
    private Activity main;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A fresh MainActivity before each test is the activity the helpers start intents from.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The installed app's live meta-data bundle; edits to it are seen by later reads in the same
     * test.
     */
    private Bundle meta() {
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    @Test
    public void openSystemSettingStartsTheNamedPage() {
        UtilSystem.openSystemSetting("com.android.settings.WirelessSettings");
        // The page is started for a result with request code 0, so it is taken from the for-result
        // queue.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The class name is used whole, with com.android.settings as its package.
        assertEquals(new ComponentName("com.android.settings", "com.android.settings.WirelessSettings"),
                started.intent.getComponent());
        assertEquals(Intent.ACTION_VIEW, started.intent.getAction());
        assertEquals(0, started.requestCode);
    }

    @Test
    public void isBiggerSysApiCountsEqualLevels() {
        // Equal levels pass, so the check is "at least": SDK_INT passes and SDK_INT + 1 does not.
        assertTrue(UtilSystem.isBiggerSysApi(Build.VERSION.SDK_INT));
        assertFalse(UtilSystem.isBiggerSysApi(Build.VERSION.SDK_INT + 1));
    }

    @Test
    public void shareOpensAChooserWithTheText() {
        UtilSystem.share("一马当先");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // share wraps an ACTION_SEND text intent in a chooser, and the inner intent sits in
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("一马当先", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copyTextFillsTheClipboardAndToasts() {
        UtilSystem.copyText("画龙点睛");
        // The copy and its toast run on the main thread, so the looper is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clip = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("画龙点睛", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startWebViewLoadsTheUrl() {
        UtilSystem.startWebView("https://config.example/page.html");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The loaded WebView is the first child of the page's content view.
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://config.example/page.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void metaDataReadsWithTheirAnswersForMissingKeysAndNoBundle() {
        // Values are trimmed, so " v1 " reads as v1.
        meta().putString("padded", " v1 ");
        assertEquals("v1", UtilSystem.getApplicationMetaData(app, "padded"));
        assertEquals("ch_official", UtilSystem.getApplicationMetaData(app, "channel_id"));
        // A missing key reads as null, false or 0. A missing bundle instead gives "" and -1, as
        // the end of this test shows.
        assertNull(UtilSystem.getApplicationMetaData(app, "absent"));
        assertTrue(UtilSystem.getApplicationMetaBoolean(app, "csj_is_banner_express"));
        assertFalse(UtilSystem.getApplicationMetaBoolean(app, "absent"));
        assertEquals(1001, UtilSystem.getApplicationMeataInt(app, "MGC_APPID"));
        assertEquals(0, UtilSystem.getApplicationMeataInt(app, "absent"));

        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = null;
        assertEquals("", UtilSystem.getApplicationMetaData(app, "channel_id"));
        assertEquals(-1, UtilSystem.getApplicationMeataInt(app, "MGC_APPID"));
    }

    @Test
    public void letoGameCentreOpensOnlyWithMgcAppId() throws Exception {
        // Unity calls from its own thread
        Thread unity = new Thread(new Runnable() {
            public void run() {
                UtilSystem.startLetoGameCenter();
            }
        });
        unity.start();
        unity.join();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        meta().remove("MGC_APPID");
        // A new LetoGame reads the meta-data again, now without MGC_APPID, so the game centre does
        // not open and only shows a toast.
        new LetoGame(app);
        UtilSystem.startLetoGameCenter();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("未初始化，先配置MGC_APPID", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
