/*
 * Part of the stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry
 * serves: not a Cling API, but the in-process network of stand-in devices that its control point
 * talks to. Written for this replacement.
 */
package org.fourthline.cling.standin;

import java.util.Map;

/**
 * Where a stand-in service sends the events of one subscription, in order, on a thread of its own.
 */
public interface EventSink {

    /**
     * One event: its sequence number (0 for the initial event) and the evented variables it
     * carries, by name.
     */
    void event(long sequence, Map<String, String> values);

    /**
     * The device left the network; no more events will come.
     */
    void ended();
}
