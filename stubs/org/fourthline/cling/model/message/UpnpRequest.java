/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.model.message;

import java.net.URL;

/**
 * Request line of a request: method and URL.
 */
public class UpnpRequest {

    public enum Method {
        GET, HEAD
    }

    private Method method;
    private URL url;

    public UpnpRequest(Method method, URL url) {
        this.method = method;
        this.url = url;
    }

    public Method getMethod() {
        return method;
    }

    public URL getURL() {
        return url;
    }

    @Override
    public String toString() {
        return method + " " + url;
    }
}
