// Stands in for Google Analytics v3's com.google.analytics.tracking.android.MapBuilder (not
// served): builds the parameters of an event hit for Tracker.send.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * The hit's parameters: "hitType" (here "event"), "category", "action", "label" and "value"; a
 * null argument leaves its parameter out.
 */
public class MapBuilder {
    private final Map<String, String> params = new HashMap<String, String>();

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.set("hitType", "event");
        builder.set("category", category);
        builder.set("action", action);
        builder.set("label", label);
        builder.set("value", value == null ? null : value.toString());
        return builder;
    }

    private void set(String name, String value) {
        if (value != null) {
            params.put(name, value);
        }
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(params);
    }
}
