/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.model.gena;

import java.util.LinkedHashMap;
import java.util.Map;

import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.model.state.StateVariableValue;

/**
 * A subscription to the events of a service, holding the latest value of each evented variable.
 */
public class GENASubscription {

    private final Service service;
    private final String subscriptionId;
    private final Map<String, StateVariableValue> currentValues = new LinkedHashMap<String, StateVariableValue>();
    private long currentSequence = -1;

    public GENASubscription(Service service, String subscriptionId) {
        this.service = service;
        this.subscriptionId = subscriptionId;
    }

    public synchronized Map<String, StateVariableValue> getCurrentValues() {
        return currentValues;
    }

    /**
     * Stores the values of one received event.
     */
    public synchronized void receive(long sequence, Map<String, String> values) {
        currentSequence = sequence;
        for (Map.Entry<String, String> entry : values.entrySet()) {
            currentValues.put(entry.getKey(), new StateVariableValue(entry.getKey(), entry.getValue()));
        }
    }

    @Override
    public String toString() {
        return "(GENASubscription) " + subscriptionId + " " + service;
    }
}
