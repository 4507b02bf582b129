package com.branoza;

import com.unity3d.player.UnityPlayer;

public class UnityInterface {
    public static void SendMessageToUnity(String message) {
        UnityPlayer.UnitySendMessage("AndroidNativeCallback", "OnResult", message);
    }

    public static void  JavaFunction(String eventData) {
    }

    public static String JavaFunctionReturnString(String eventData) {

        String ret = "";
        return ret;
    }
}
