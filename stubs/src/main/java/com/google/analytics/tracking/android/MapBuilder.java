/* Stand-in for the old Google Analytics v3 tracker (com.google.analytics.tracking.android, not on Maven Central):
 * the members the app calls. Hits are recorded in memory and sent nowhere. */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> map = new HashMap<>();

    public static MapBuilder createAppView() {
        return new MapBuilder().set(Fields.HIT_TYPE, "appview");
    }

    public static MapBuilder createException(String description, Boolean fatal) {
        return new MapBuilder().set(Fields.HIT_TYPE, "exception").set("&exd", description)
                .set("&exf", String.valueOf(Boolean.TRUE.equals(fatal)));
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set(Fields.HIT_TYPE, "event").set("&ec", category).set("&ea", action).set("&el", label)
                .set("&ev", value == null ? null : String.valueOf(value));
    }

    public MapBuilder set(String key, String value) {
        map.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<>(map);
    }
}
