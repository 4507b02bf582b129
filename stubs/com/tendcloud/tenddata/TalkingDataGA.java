// Small replacement for the TalkingData game analytics SDK (no served package): it keeps each
// event with its parameters and logs it, instead of sending it to TalkingData's servers.
package com.tendcloud.tenddata;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalkingDataGA {

    public static class Record {
        public final String eventId;
        public final Map<String, Object> params;

        Record(String eventId, Map<String, Object> params) {
            this.eventId = eventId;
            this.params = params;
        }
    }

    public static final List<Record> events = new ArrayList<>();

    public static void onEvent(String eventId) {
        onEvent(eventId, null);
    }

    public static void onEvent(String eventId, Map<String, Object> params) {
        Map<String, Object> copy = params == null ? null : new HashMap<>(params);
        synchronized (events) {
            events.add(new Record(eventId, copy));
        }
        Log.i("TalkingData", "onEvent " + eventId + " " + copy);
    }
}
