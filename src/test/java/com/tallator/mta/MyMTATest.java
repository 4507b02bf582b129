/*
 * Drives MyMTA against the StatService and StatConfig classes it calls. init must find MTA_APPKEY
 * in the manifest meta-data, and each sent event lands at the end of StatService.events. The
 * MARKET_AUDIT online parameter is parsed by the AdwSwitchListEntity singleton into switches for
 * each channel, and each Init reads it again, so the test sets the parameter before every Init.
 */
package com.tallator.mta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.tallator.MainActivity;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** MTA: the Application started MTA; events and online parameters go through MyMTA. */
@RunWith(RobolectricTestRunner.class)
public class MyMTATest {

    /**
     * Newest recorded event; an empty list makes the index -1 and the call fails.
     */
    private static String last() {
        List<String> events = StatService.events;
        return events.get(events.size() - 1);
    }

    @Test
    public void initStartsWithTheAppKeyAndEventsAreRecorded() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(MyMTA.init(app));
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyMTA.sendEvent("start_game");
        assertEquals("start_game", last());
        MyMTA.SendEventWithActivity(main, "open_shop");
        assertEquals("open_shop", last());

        // Removing the key from the installed package's meta-data makes init find no app key, so
        // it reports false.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("MTA_APPKEY");
        assertFalse(MyMTA.init(app));
    }

    @Test
    public void onlineParametersAreParsedIntoSwitches() {
        assertNull(MyMTA.getCustomProperty("absent"));
        assertEquals("def", MyMTA.getCustomProperty("absent", "def"));
        // Two channels: "other" lists no versions, while ch_official turns ads off for version 1.0
        // and marks 1.0 as an audit version.
        StatConfig.setCustomProperty("MARKET_AUDIT", "[{\"channelId\":\"other\"},"
                + "{\"channelId\":\"ch_official\",\"vers_ad_off\":[\"1.0\"],\"vers_audit\":[\"1.0\"]}]");
        AdwSwitchListEntity list = AdwSwitchListEntity.GetInstance();
        list.Init(Robolectric.buildActivity(Activity.class).setup().get());
        AdwSwitchEntity entity = list.GetSwitchEntity("ch_official");
        // Version 1.0 is listed in vers_ad_off, so no ad; 1.1 is not listed, so ads show.
        assertFalse(entity.IsShowAD("1.0"));
        assertTrue(entity.IsShowAD("1.1"));
        // vers_ad_off does not turn off more games for 1.0.
        assertTrue(entity.IsShowMoreGame("1.0"));
        // With no argument, the channel is the one named by the channel_id meta-data, here
        // ch_official.
        assertTrue(list.IsAuditVersion());
        assertFalse(list.GetSwitchEntity("other").IsAuditVersion("1.0"));
        // An unknown channel gives null, not a default entity.
        assertNull(list.GetSwitchEntity("none"));
        // an empty list, or no channel_id meta-data, is no audit
        StatConfig.setCustomProperty("MARKET_AUDIT", "");
        list.Init(Robolectric.buildActivity(Activity.class).setup().get());
        assertFalse(list.IsAuditVersion());
        StatConfig.setCustomProperty("MARKET_AUDIT", "[{\"channelId\":\"ch_official\",\"vers_audit\":[\"1.0\"]}]");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.remove("channel_id");
        list.Init(Robolectric.buildActivity(Activity.class).setup().get());
        assertFalse(list.IsAuditVersion());
        // StatConfig's property is static, so it is cleared for later tests.
        StatConfig.setCustomProperty("MARKET_AUDIT", null);
    }
}
