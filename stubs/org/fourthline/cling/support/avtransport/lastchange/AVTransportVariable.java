/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.support.avtransport.lastchange;

import java.net.URI;

import org.fourthline.cling.support.lastchange.EventedValue;

/**
 * The AVTransport variables that LastChange events carry.
 */
public class AVTransportVariable {

    public static class TransportState extends EventedValue<org.fourthline.cling.support.model.TransportState> {
        public TransportState(org.fourthline.cling.support.model.TransportState value) {
            super(value);
        }
    }

    /**
     * Null value when the renderer has no track.
     */
    public static class CurrentTrackURI extends EventedValue<URI> {
        public CurrentTrackURI(URI value) {
            super(value);
        }
    }

    /**
     * H:MM:SS[.F]
     */
    public static class CurrentTrackDuration extends EventedValue<String> {
        public CurrentTrackDuration(String value) {
            super(value);
        }
    }

    /**
     * DIDL-Lite text of the current track, or null.
     */
    public static class CurrentTrackMetaData extends EventedValue<String> {
        public CurrentTrackMetaData(String value) {
            super(value);
        }
    }
}
