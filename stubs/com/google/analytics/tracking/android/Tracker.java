// Stands in for Google Analytics v3's com.google.analytics.tracking.android.Tracker (not served):
// keeps each hit it is given, in order, and sends nothing.
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    private final List<Map<String, String>> sent = new ArrayList<Map<String, String>>();

    public synchronized void send(Map<String, String> params) {
        sent.add(Collections.unmodifiableMap(new HashMap<String, String>(params)));
    }

    /**
     * What was sent through this tracker, oldest first.
     */
    public synchronized List<Map<String, String>> getSent() {
        return new ArrayList<Map<String, String>>(sent);
    }
}
