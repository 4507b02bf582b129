/*
 * Bridges Unity and Java in both directions. Incoming JSON carries its id under EVENT_ID and is
 * routed through Event.SendEvent. Replies go back to Unity through a fixed object and method.
 */
package com.branoza;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityInterface {
    public static void SendMessageToUnity(String message) {
        UnityPlayer.UnitySendMessage("AndroidNativeCallback", "OnResult", message);
    }

    public static void  JavaFunction(String eventData) {
        JavaFunctionReturnString(eventData);
    }

    public static String JavaFunctionReturnString(String eventData) {

        String ret = "";
        try {
            // Invalid JSON, or JSON without EVENT_ID, yields an empty string.
            ret = Event.SendEvent(new JSONObject(eventData).getString(EventID.EVENT_ID), eventData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
