/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.model.message;

/**
 * An HTTP response received by the router: status, headers and body (the bytes of the entity).
 */
public class StreamResponseMessage {

    private UpnpResponse operation;
    private UpnpHeaders headers;
    private Object body;

    public StreamResponseMessage(UpnpResponse operation, UpnpHeaders headers, byte[] body) {
        this.operation = operation;
        this.headers = headers;
        this.body = body;
    }

    public UpnpResponse getOperation() {
        return operation;
    }

    public UpnpHeaders getHeaders() {
        return headers;
    }

    /**
     * A byte[], or null when the response had no entity.
     */
    public Object getBody() {
        return body;
    }

    @Override
    public String toString() {
        return operation.toString();
    }
}
