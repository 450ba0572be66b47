/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.model.types;

/**
 * A service id such as urn:upnp-org:serviceId:ContentDirectory. Equal when namespace and id are.
 */
public class ServiceId {

    private String namespace;
    private String id;

    public ServiceId(String namespace, String id) {
        this.namespace = namespace;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServiceId)) return false;
        ServiceId other = (ServiceId) o;
        return String.valueOf(namespace).equals(String.valueOf(other.namespace))
                && String.valueOf(id).equals(String.valueOf(other.id));
    }

    @Override
    public int hashCode() {
        return 31 * String.valueOf(namespace).hashCode() + String.valueOf(id).hashCode();
    }

    @Override
    public String toString() {
        return "urn:" + namespace + ":serviceId:" + id;
    }
}
