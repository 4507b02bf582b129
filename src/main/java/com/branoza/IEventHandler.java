/*
 * Contract for Event dispatch: isTriggered claims an id, and dispatchEvent returns the reply.
 */
package com.branoza;

import org.json.JSONObject;

public interface IEventHandler {

    boolean isTriggered(String pattern);
    String dispatchEvent(String eventId, JSONObject jsObj);
}
