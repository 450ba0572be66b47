/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.model.message;

/**
 * Status line of a response (HTTP status code and message).
 */
public class UpnpResponse {

    private int statusCode;
    private String statusMessage;

    public UpnpResponse(int statusCode, String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    /**
     * Any status from 300 up.
     */
    public boolean isFailed() {
        return statusCode >= 300;
    }

    @Override
    public String toString() {
        return statusCode + " " + statusMessage;
    }
}
