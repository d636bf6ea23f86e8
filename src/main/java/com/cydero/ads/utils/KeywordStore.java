package com.cydero.ads.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Targeting keywords sent with every MoPub request.
 */
public class KeywordStore {
    private final Map<String, String> keywords = new LinkedHashMap<>();

    public synchronized void put(String key, String value) {
        keywords.put(key, value);
    }

    /**
     * The keywords as MoPub takes them ("k:v,k2:v2"), or null when there are none.
     */
    public synchronized String toMopubString() {
        if (keywords.isEmpty()) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : keywords.entrySet()) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(entry.getKey()).append(':').append(entry.getValue());
        }
        return builder.toString();
    }
}
