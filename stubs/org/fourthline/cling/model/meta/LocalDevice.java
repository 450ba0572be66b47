/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.model.meta;

/**
 * A device hosted by this process. The app only names the type in registry callbacks; no local
 * devices are created here.
 */
public class LocalDevice extends Device {

    public LocalDevice(DeviceIdentity identity, DeviceDetails details) {
        super(identity, details, null);
    }

    @Override
    public Service[] getServices() {
        return new Service[0];
    }
}
