/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.support.avtransport.lastchange;

import java.net.URI;

import org.fourthline.cling.support.lastchange.EventedValue;
import org.fourthline.cling.support.lastchange.LastChangeParser;
import org.fourthline.cling.support.model.TransportState;

/**
 * Reads AVTransport LastChange events (TransportState, CurrentTrackURI, CurrentTrackDuration,
 * CurrentTrackMetaData; other variables are skipped).
 */
public class AVTransportLastChangeParser extends LastChangeParser {

    public AVTransportLastChangeParser() {
    }

    @Override
    protected EventedValue<?> createValue(String variableName, String value) throws Exception {
        if ("TransportState".equals(variableName)) {
            try {
                return new AVTransportVariable.TransportState(TransportState.valueOf(value));
            } catch (IllegalArgumentException e) {
                // a state this model doesn't have (such as TRANSITIONING) is skipped
                return null;
            }
        } else if ("CurrentTrackURI".equals(variableName)) {
            return new AVTransportVariable.CurrentTrackURI(value.length() > 0 ? new URI(value) : null);
        } else if ("CurrentTrackDuration".equals(variableName)) {
            return new AVTransportVariable.CurrentTrackDuration(value);
        } else if ("CurrentTrackMetaData".equals(variableName)) {
            return new AVTransportVariable.CurrentTrackMetaData(value.length() > 0 && !"NOT_IMPLEMENTED".equals(value) ? value : null);
        }
        return null;
    }
}
