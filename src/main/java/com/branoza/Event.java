/*
 * Routes string events from the Unity side to registered handlers and keeps a string config map.
 * SendEvent turns the payload into a JSONObject and hands it to DispatchEvent. DispatchEvent
 * either replaces the config, for the config sync id, or passes the event to the first handler
 * whose isTriggered accepts the id. GenerateJson builds reply payloads by writing the event id
 * into a map or JSON object. All state is static and shared by every caller.
 */
package com.branoza;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Event {

    /**
     * Filled only by SaveConfigData and read by GetConfigString.
     */
    private static HashMap<String, String> configMap = new HashMap<>();
    /**
     * Handlers are kept in registration order, and that order decides which handler wins when
     * several accept the same id.
     */
    private static List<IEventHandler> handlerList = new ArrayList<>();

    /**
     * Keys that were never synced, or whose synced value was empty, return defaultValue.
     */
    public static String GetConfigString(String propName, String defaultValue)
    {
        if (configMap.containsKey(propName)) {
            return configMap.get(propName);
        } else {
            return defaultValue;
        }
    }

    private static String CONFIG_DATA_SYNID = "Config_Data_Synid";

    private static void SaveConfigData(JSONObject json) {
        // empty or malformed data (no JSON object) keeps the config as it is
        if (json == null) {
            return;
        }
        // Clearing first makes each sync a full replacement rather than a merge, so keys missing
        // from the newest sync are gone.
        configMap.clear();


        Iterator<String> keysIterator = json.keys();
        while (keysIterator.hasNext()) {
            String key = keysIterator.next();
            // A key whose getString throws keeps this empty value and is then skipped by the
            // isEmpty check.
            String value = "";
            try {
                value = json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Empty values are never stored, so reads of those keys fall back to their default.
            if (!value.isEmpty()) {
                Log.i("Unity", "key: " + key + " value: " + value);
                configMap.put(key, value);
            }
        }
    }

    public static void AddHandler(IEventHandler handler)
    {
        handlerList.add(handler);
    }

    private static String DispatchEvent(String eventId, JSONObject jsonObj)
    {
        // eventId must be non-null here, because equals is called on it.
        if (eventId.equals(CONFIG_DATA_SYNID)) {
            SaveConfigData(jsonObj);
        } else {
            int count = handlerList.size();
            for(int i = 0; i < count; ++i)
            {
                IEventHandler handler = handlerList.get(i);

                // Only the first accepting handler runs, and later handlers are never consulted
                // for that id.
                if (handler.isTriggered(eventId)) {
                    Log.i("UnityDebug", "eventId: " + eventId + " jsObj ");
                    return handler.dispatchEvent(eventId, jsonObj);
                }
            }
            Log.i("Unity", "unhandled eventId: " + eventId);
        }

        // Both config syncs and unhandled ids reply with an empty string.
        return "";
    }

    public static String SendEvent(String eventId, String jsonData)
    {
        Log.i("Unity", "eventId: " + eventId + " eventData: " + jsonData);

        JSONObject jsonObj = null;
        try
        {
            // An empty string leaves jsonObj null. A null or malformed payload, such as "{bad",
            // throws, is caught below and also leaves it null.
            if (jsonData.length() > 0)
                jsonObj = new JSONObject(jsonData);
        }
        catch(Exception ex){
            ex.printStackTrace();
        }

        return DispatchEvent(eventId, jsonObj);
    }

    /**
     * Writes the id into the caller's map, overwriting any existing EVENT_ID entry. For example,
     * id "A" with {x:1} gives a JSON object holding x=1 and EVENT_ID="A".
     */
    public static String GenerateJson(String _EventId, Map<String, Object> dict)
    {
        if ((_EventId == null) || (_EventId.equals(""))) {
            Log.e("Unity", "GenerateJson Error : EventId is null or empty");
            return "{}";
        }
        if (dict == null) {
            Log.e("Unity", "GenerateJson Error : dict is null");
            return "{}";
        }
        dict.put(EventID.EVENT_ID, _EventId);
        JSONObject jsonObj = new JSONObject(dict);
        return jsonObj.toString();
    }

    /**
     * Mutates the given JSONObject in place and returns "{}" if put fails.
     */
    public static String GenerateJson(String _EventId, JSONObject dict)
    {
        if ((_EventId == null) || (_EventId.equals(""))) {
            Log.e("Unity", "GenerateJson Error : EventId is null or empty");
            return "{}";
        }
        if (dict == null) {
            Log.e("Unity", "GenerateJson Error : dict is null");
            return "{}";
        }
        try {
            dict.put(EventID.EVENT_ID, _EventId);
        } catch (Exception ex) {
            ex.printStackTrace();
            return "{}";
        }
        return dict.toString();
    }
}
