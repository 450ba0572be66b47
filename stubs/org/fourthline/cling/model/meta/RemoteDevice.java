/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.model.meta;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;

import org.fourthline.cling.model.types.ServiceId;

/**
 * A device found on the network, with the services its description lists.
 */
public class RemoteDevice extends Device {

    private RemoteService[] services;

    public RemoteDevice(RemoteDeviceIdentity identity, DeviceDetails details, Icon[] icons, RemoteService[] services) {
        super(identity, details, icons);
        this.services = services != null ? services : new RemoteService[0];
        for (RemoteService service : this.services) {
            service.setDevice(this);
        }
    }

    @Override
    public RemoteDeviceIdentity getIdentity() {
        return (RemoteDeviceIdentity) identity;
    }

    @Override
    public RemoteService[] getServices() {
        return services;
    }

    /**
     * Null when the device offers no service with this id.
     */
    public RemoteService findService(ServiceId serviceId) {
        for (RemoteService service : services) {
            if (service.getServiceId().equals(serviceId)) {
                return service;
            }
        }
        return null;
    }

    /**
     * Resolves a URI of the description (often relative, such as an icon path) against the URL
     * the description was read from.
     */
    public URL normalizeURI(URI relativeOrAbsoluteURI) {
        try {
            return new URL(getIdentity().getDescriptorURL(), relativeOrAbsoluteURI.toString());
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Can't resolve " + relativeOrAbsoluteURI, e);
        }
    }
}
