/* Stand-in for the old Google Analytics v3 tracker (com.google.analytics.tracking.android, not on Maven Central):
 * the members the app calls. Hits are recorded in memory and sent nowhere. */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final Map<String, String> fields = new HashMap<>();
    /** Every hit sent, with the tracker's fields at that time. */
    public final List<Map<String, String>> hits = new ArrayList<>();

    public void set(String key, String value) {
        fields.put(key, value);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        hits.add(hit);
    }
}
