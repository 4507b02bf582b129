/*
 * Checks the Event and UnityInterface bridge through its static state. A config sync message
 * replaces the whole config map and drops entries with empty values. A call from Unity goes to the
 * first registered handler whose isTriggered accepts the message's EVENT_ID. Outgoing Unity
 * messages and GenerateJson output must have the asserted shapes.
 */
package com.branoza;

import static org.junit.Assert.assertEquals;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    @Test
    public void configSyncReplacesConfigAndSkipsEmptyValues() {
        Event.SendEvent("Config_Data_Synid", "{\"a\":\"1\",\"b\":\"\"}");
        // The second sync replaces the first map rather than merging into it, so "a" falls back to
        // its default. Empty "d" is never stored, so its default "y" comes back.
        Event.SendEvent("Config_Data_Synid", "{\"c\":\"3\",\"d\":\"\"}");
        assertEquals("3", Event.GetConfigString("c", "x"));
        assertEquals("x", Event.GetConfigString("a", "x"));
        assertEquals("y", Event.GetConfigString("d", "y"));
        // An empty payload leaves the config from the last sync in place.
        Event.SendEvent("Config_Data_Synid", "");
        assertEquals("3", Event.GetConfigString("c", "x"));
    }

    @Test
    public void unityCallsReachTheFirstHandlerThatAccepts() {
        // Both handlers accept T_EV, so only registration order decides: the first one added
        // answers and the second is never reached.
        Event.AddHandler(handler("T_EV", "first"));
        Event.AddHandler(handler("T_EV", "second"));
        assertEquals("first", UnityInterface.JavaFunctionReturnString("{\"EVENT_ID\":\"T_EV\",\"v\":1}"));
        // An id no handler accepts and a body that is not JSON both come back as the empty string,
        // not as an exception.
        assertEquals("", UnityInterface.JavaFunctionReturnString("{\"EVENT_ID\":\"T_NONE\"}"));
        assertEquals("", UnityInterface.JavaFunctionReturnString("not json"));
        // JavaFunction routes the config sync id into the same config map that SendEvent fills, so
        // GetConfigString sees "k" at once.
        UnityInterface.JavaFunction("{\"EVENT_ID\":\"Config_Data_Synid\",\"k\":\"v\"}");
        assertEquals("v", Event.GetConfigString("k", ""));
    }

    @Test
    public void messagesToUnityAndGeneratedJson() throws Exception {
        UnityInterface.SendMessageToUnity("hello");
        // Each recorded message is a target, method and payload triple, so the payload is wrapped
        // for AndroidNativeCallback.OnResult.
        String[] last = UnityPlayer.sentMessages.get(UnityPlayer.sentMessages.size() - 1);
        assertEquals("AndroidNativeCallback|OnResult|hello", String.join("|", last));

        HashMap<String, Object> dict = new HashMap<>();
        dict.put("ret", 1);
        JSONObject json = new JSONObject(Event.GenerateJson("E1", dict));
        assertEquals("E1", json.getString(EventID.EVENT_ID));
        assertEquals(1, json.getInt("ret"));
        // An empty event id or a null object yields "{}", not a JSON object holding only the other
        // keys.
        assertEquals("{}", Event.GenerateJson("", dict));
        assertEquals("{}", Event.GenerateJson("E1", (JSONObject) null));
    }

    /**
     * Builds a handler that accepts exactly one event id and always answers with the given string,
     * whatever the payload.
     */
    private static IEventHandler handler(final String id, final String answer) {
        return new IEventHandler() {
            @Override
            public boolean isTriggered(String pattern) {
                return id.equals(pattern);
            }

            @Override
            public String dispatchEvent(String eventId, JSONObject jsObj) {
                return answer;
            }
        };
    }
}
