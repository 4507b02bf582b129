/*
 * Sends custom events to TalkingData game analytics, either bare or with a single value. An
 * integer value goes under the key valueInt and a string value under valueStr.
 */
package com.tallator.utils;

import com.tendcloud.tenddata.TalkingDataGA;

import java.util.HashMap;

public class TalkingDataAPI {
    public static void SendEvent(String evtId,int value){
        HashMap<String,Object> params=new HashMap<>();
        params.put("valueInt",value);
        TalkingDataGA.onEvent(evtId,params);
    }

    public static void SendEvent(String evtId,String value){
        HashMap<String,Object> params=new HashMap<>();
        params.put("valueStr",value);
        TalkingDataGA.onEvent(evtId,params);
    }

    public static void SendEvent(String evtId){
        TalkingDataGA.onEvent(evtId);
    }
}
