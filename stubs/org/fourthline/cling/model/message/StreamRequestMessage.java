/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.model.message;

import java.net.URL;

/**
 * An HTTP request that the router sends (used to download images).
 */
public class StreamRequestMessage {

    private UpnpRequest operation;

    public StreamRequestMessage(UpnpRequest.Method method, URL url) {
        this.operation = new UpnpRequest(method, url);
    }

    public UpnpRequest getOperation() {
        return operation;
    }

    @Override
    public String toString() {
        return operation.toString();
    }
}
