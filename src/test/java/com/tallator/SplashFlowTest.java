/*
 * Drives SplashActivity through its branches and checks that each one ends by starting
 * MainActivity exactly once and finishing the splash. The branches are audit versus ad, the
 * network chosen by weight, the ad ending, being skipped, failing or timing out, and the user
 * pressing back or leaving and returning. MTA online parameters are set through StatConfig before
 * each build, and time moves only when idle advances the main looper. The static helpers are
 * shared with the other tests.
 */
package com.tallator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.td.sdktest.R;
import com.tencent.stat.StatConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashFlowTest {
    /**
     * This audit list names only version 0.9 for ch_official, and the tests show it leads to an
     * ad. A null list, or one naming 1.0, gives the audit path.
     */
    static final String NOT_AUDIT = "[{\"channelId\":\"ch_official\",\"vers_audit\":[\"0.9\"]}]";
    // CSJ, GDT, JooMob by weight
    static final String[] WEIGHTS = {"1,0,0", "0,1,0", "0,0,1"};

    static ActivityController<SplashActivity> start(String audit, String weight) {
        // The parameters must be set before the build because the splash makes its choices while
        // it is being set up.
        StatConfig.setCustomProperty("MARKET_AUDIT", audit);
        StatConfig.setCustomProperty("SPLASH_WEIGHT", weight);
        return Robolectric.buildActivity(SplashActivity.class).setup();
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void setMeta(String key, String value) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString(key, value);
    }

    /** MainActivity was started exactly once and the splash finished. */
    static void assertWentToMain(Activity splash, String why) {
        // getNextStartedActivity removes the intent it returns, so a null on the second call
        // proves there was only one start.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(why, MainActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
        assertNull(why, shadowOf(splash).getNextStartedActivity());
        assertTrue(why, splash.isFinishing());
    }

    static View findText(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text matches as well.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void auditBuildsShowNoAdAndOpenMainAfter500ms() {
        String[] audits = {null, "[{\"channelId\":\"other\"},{\"channelId\":\"ch_official\",\"vers_audit\":[\"1.0\"]}]"};
        for (String audit : audits) {
            Activity splash = start(audit, "0,1,0").get();
            // In audit mode no ad container exists and MainActivity starts at 500 ms, not at 400.
            idle(400);
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertNull(splash.findViewById(R.id.splash_container));
            idle(100);
            assertWentToMain(splash, "audit " + audit);
        }
        Activity splash = start(NOT_AUDIT, "0,1,0").get();
        idle(500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(1, ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildCount());
    }

    @Test
    public void eachNetworkShowsItsSplashThenOpensMainOnceWhenItEnds() {
        for (String weight : WEIGHTS) {
            ActivityController<SplashActivity> controller = start(NOT_AUDIT, weight);
            Activity splash = controller.get();
            idle(100);
            assertEquals(weight, 1, ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildCount());
            assertNull(weight, shadowOf(splash).getNextStartedActivity());
            // Five seconds covers each ad's countdown.
            idle(5000);
            assertWentToMain(splash, weight);
            // After the splash is destroyed, a further 15 s of idling proves no leftover timer
            // starts MainActivity a second time.
            controller.pause().stop().destroy();
            idle(15000);
            assertNull(weight, shadowOf(splash).getNextStartedActivity());
        }
        // After all three runs, the latest toast is the countdown-ended message.
        assertEquals("开屏广告倒计时结束", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void skippingEachSplashOpensMain() {
        for (String weight : WEIGHTS) {
            Activity splash = start(NOT_AUDIT, weight).get();
            idle(100);
            findText(splash.findViewById(R.id.splash_container), "跳过").performClick();
            idle(10);
            assertWentToMain(splash, weight);
            if (weight.equals(WEIGHTS[0])) {
                // The skip toast is asserted only for the first weight, which is CSJ.
                assertEquals("开屏广告跳过", ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void aLoadErrorOpensMain() {
        // One failed CSJ load plus empty GDT and JooMob ids make every network fail, so each goes
        // to MainActivity within 100 ms.
        TTAdManager.failNextLoads(1);
        setMeta("gdt_splash_id", "");
        setMeta("joomob_splash_id", "");
        for (String weight : WEIGHTS) {
            Activity splash = start(NOT_AUDIT, weight).get();
            idle(100);
            assertWentToMain(splash, weight);
        }
    }

    @Test
    public void withNoNetworkGdtAndJooMobFailAndCsjFallsBackAfter15s() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, GDT and JooMob fail at once, while CSJ waits: nothing has
        // started at 14.9 s, and at 15 s the timeout toast appears and MainActivity opens.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (String weight : WEIGHTS) {
            Activity splash = start(NOT_AUDIT, weight).get();
            if (weight.equals(WEIGHTS[0])) {
                idle(14900);
                assertNull(weight, shadowOf(splash).getNextStartedActivity());
                idle(100);
                assertEquals("广告已超时，跳到主页面", ShadowToast.getTextOfLatestToast());
            } else {
                idle(10);
            }
            assertWentToMain(splash, weight);
            idle(15000);
            assertNull(weight, shadowOf(splash).getNextStartedActivity());
        }
    }

    @Test
    public void backWhileTheSplashWaitsOpensNothing() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        for (String audit : new String[]{null, NOT_AUDIT}) {
            ActivityController<SplashActivity> controller = start(audit, WEIGHTS[0]);
            // Back during the wait, followed by destroy, must leave no pending start, in both
            // audit and ad mode, even after 15 s.
            controller.get().onBackPressed();
            controller.pause().stop().destroy();
            idle(15000);
            assertNull("audit " + audit, shadowOf(controller.get()).getNextStartedActivity());
        }
    }

    @Test
    public void comingBackFromTheBackgroundOpensMain() {
        for (String weight : WEIGHTS) {
            ActivityController<SplashActivity> controller = start(NOT_AUDIT, weight);
            idle(100);
            controller.pause().stop();
            // Returning from the background starts MainActivity at once, without waiting for the
            // ad to end.
            controller.restart().resume();
            assertWentToMain(controller.get(), weight);
            controller.pause().stop().destroy();
            idle(5000);
            assertNull(weight, shadowOf(controller.get()).getNextStartedActivity());
        }
    }
}
