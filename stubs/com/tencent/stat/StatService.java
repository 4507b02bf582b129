// Part of the small replacement for Tencent MTA analytics (com.tencent.stat): it starts with an
// app key and keeps and logs each custom event instead of sending it to MTA's servers.
package com.tencent.stat;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class StatService {
    public static final List<String> events = new ArrayList<>();
    private static String appKey;

    public static boolean startStatService(Context context, String key, String sdkVersion) throws MtaSDkException {
        if (key == null || key.isEmpty()) {
            throw new MtaSDkException("no app key");
        }
        appKey = key;
        Log.i("MTA", "start " + key + " sdk " + sdkVersion);
        return true;
    }

    public static void trackCustomEvent(Context context, String eventId, String... args) {
        if (appKey == null) {
            Log.e("MTA", "not started, event dropped: " + eventId);
            return;
        }
        synchronized (events) {
            events.add(eventId);
        }
        Log.i("MTA", "event " + eventId);
    }
}
