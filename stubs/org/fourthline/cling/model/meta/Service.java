/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.ServiceReference;
import org.fourthline.cling.model.types.ServiceId;

/**
 * One service of a device, named by its service id.
 */
public abstract class Service {

    private ServiceId serviceId;

    protected Service(ServiceId serviceId) {
        this.serviceId = serviceId;
    }

    public ServiceId getServiceId() {
        return serviceId;
    }

    public abstract Device getDevice();

    /**
     * A new reference on each call; references to the same service are equal.
     */
    public ServiceReference getReference() {
        return new ServiceReference(getDevice().getIdentity().getUdn(), serviceId);
    }

    @Override
    public String toString() {
        return "(" + getClass().getSimpleName() + ") " + serviceId;
    }
}
