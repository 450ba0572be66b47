/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.ServiceId;

/**
 * A service of a device found on the network.
 */
public class RemoteService extends Service {

    private RemoteDevice device;

    public RemoteService(ServiceId serviceId) {
        super(serviceId);
    }

    void setDevice(RemoteDevice device) {
        this.device = device;
    }

    @Override
    public RemoteDevice getDevice() {
        return device;
    }
}
