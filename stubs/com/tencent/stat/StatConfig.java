// Part of the small replacement for Tencent MTA analytics (com.tencent.stat): the online
// parameters come from one plain local store that a run or a test fills; an absent key reads null.
package com.tencent.stat;

import java.util.HashMap;
import java.util.Map;

public class StatConfig {
    private static final Map<String, String> customProperties = new HashMap<>();

    public static synchronized void setCustomProperty(String key, String value) {
        if (value == null) {
            customProperties.remove(key);
        } else {
            customProperties.put(key, value);
        }
    }

    public static synchronized String getCustomProperty(String key) {
        return customProperties.get(key);
    }

    public static synchronized String getCustomProperty(String key, String defaultValue) {
        String value = customProperties.get(key);
        return value == null ? defaultValue : value;
    }
}
