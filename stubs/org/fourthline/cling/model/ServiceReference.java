/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.model;

import org.fourthline.cling.model.types.ServiceId;
import org.fourthline.cling.model.types.UDN;

/**
 * Names one service of one device (device UDN and service id). Two references to the same service
 * are equal, and toString() is stable ("uuid:.../urn:upnp-org:serviceId:..."), so the app uses it
 * as a map key and saves it.
 */
public class ServiceReference {

    private UDN udn;
    private ServiceId serviceId;

    protected ServiceReference() {
    }

    public ServiceReference(UDN udn, ServiceId serviceId) {
        this.udn = udn;
        this.serviceId = serviceId;
    }

    public UDN getUdn() {
        return udn;
    }

    public ServiceId getServiceId() {
        return serviceId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServiceReference)) return false;
        ServiceReference other = (ServiceReference) o;
        return String.valueOf(udn).equals(String.valueOf(other.udn))
                && String.valueOf(serviceId).equals(String.valueOf(other.serviceId));
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public String toString() {
        return udn + "/" + serviceId;
    }
}
