/*
 * Checks the three TalkingDataAPI.SendEvent overloads. An int goes under the params key valueInt,
 * a string under valueStr, and a bare event id is sent with null params.
 */
package com.tallator.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tendcloud.tenddata.TalkingDataGA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TalkingDataAPITest {

    @Test
    public void eventsReachTalkingDataWithTheirKeys() {
        // The recorded list is static, so it is cleared to make indexes 0 to 2 this test's three
        // events.
        TalkingDataGA.events.clear();
        TalkingDataAPI.SendEvent("level", 3);
        TalkingDataAPI.SendEvent("name", "abc");
        TalkingDataAPI.SendEvent("plain");
        assertEquals(3, TalkingDataGA.events.get(0).params.get("valueInt"));
        assertEquals("abc", TalkingDataGA.events.get(1).params.get("valueStr"));
        assertEquals("plain", TalkingDataGA.events.get(2).eventId);
        assertNull(TalkingDataGA.events.get(2).params);
    }
}
