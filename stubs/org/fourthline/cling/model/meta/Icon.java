/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.model.meta;

import java.net.URI;

/**
 * A device icon; its URI is usually relative to the device description (see
 * RemoteDevice.normalizeURI).
 */
public class Icon {

    private String mimeType;
    private int width;
    private int height;
    private URI uri;

    public Icon(String mimeType, int width, int height, URI uri) {
        this.mimeType = mimeType;
        this.width = width;
        this.height = height;
        this.uri = uri;
    }

    public URI getUri() {
        return uri;
    }
}
