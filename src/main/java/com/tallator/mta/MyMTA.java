/*
 * Static wrappers around the MTA statistics SDK. init starts the service with the MTA_APPKEY
 * manifest meta-data, and the getCustomProperty pair reads custom properties from its
 * configuration. The event methods record custom events against either Unity's current activity or
 * a given activity.
 */
package com.tallator.mta;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.tallator.utils.UtilSystem;
import com.tencent.stat.MtaSDkException;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatService;
import com.unity3d.player.UnityPlayer;

public class MyMTA {


    public static boolean init(Application application) {
        String appkey = UtilSystem.getApplicationMetaData(application, "MTA_APPKEY");
        Log.d("MTA", "appkey:"+appkey);
        // Stays false only if startStatService throws; otherwise the SDK's own return value is
        // passed on.
        boolean ret=false;
        try {
            ret=StatService.startStatService(application, appkey, "3.4.7");
            // Logged whenever no exception is thrown, even if the call returned false.
            Log.d("MTA", "MTA初始化成功");
        } catch (MtaSDkException e) {
            Log.d("MTA", "MTA初始化失败"+e);
        }
        return ret;
    }

    public static String getCustomProperty(String key)
    {
        return StatConfig.getCustomProperty(key);
    }

    public static String getCustomProperty(String key,final String defaultValue)
    {
        // The two-argument form falls back to defaultValue where the one-argument form can return
        // null, as AdwSwitchListEntity relies on.
        return StatConfig.getCustomProperty(key,defaultValue);
    }

    //mtaEvent
    public static void sendEvent(String evtId) {
        StatService.trackCustomEvent(UnityPlayer.currentActivity, evtId);
    }

    public static void SendEventWithActivity(Activity activity,String evtId) {
        StatService.trackCustomEvent(activity, evtId);
    }
}
