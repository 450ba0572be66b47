/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.registry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.types.UDN;

/**
 * The devices currently known, by UDN, and the listeners told of each change. Listeners are
 * called on the thread that made the change (a control point or announcement thread), never
 * while the registry is locked.
 */
public class Registry {

    private static final Logger log = Logger.getLogger(Registry.class.getName());

    private final Map<UDN, RemoteDevice> remoteDevices = new LinkedHashMap<UDN, RemoteDevice>();
    private final List<RegistryListener> listeners = new CopyOnWriteArrayList<RegistryListener>();

    public Collection<Device> getDevices() {
        synchronized (remoteDevices) {
            return new ArrayList<Device>(remoteDevices.values());
        }
    }

    public void addListener(RegistryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RegistryListener listener) {
        listeners.remove(listener);
    }

    /**
     * Adds a device seen on the network. A device already known (same UDN) is left as it is and
     * false is returned; a new one is announced to the listeners.
     */
    public boolean addDevice(RemoteDevice device) {
        UDN udn = device.getIdentity().getUdn();
        synchronized (remoteDevices) {
            if (remoteDevices.containsKey(udn)) {
                return false;
            }
            remoteDevices.put(udn, device);
        }
        log.fine("Remote device added: " + device);
        for (RegistryListener listener : listeners) {
            listener.remoteDeviceDiscoveryStarted(this, device);
        }
        for (RegistryListener listener : listeners) {
            listener.remoteDeviceAdded(this, device);
        }
        return true;
    }

    /**
     * Removes the device with this UDN, telling the listeners. False when it was not known.
     */
    public boolean removeDevice(UDN udn) {
        RemoteDevice device;
        synchronized (remoteDevices) {
            device = remoteDevices.remove(udn);
        }
        if (device == null) {
            return false;
        }
        log.fine("Remote device removed: " + device);
        for (RegistryListener listener : listeners) {
            listener.remoteDeviceRemoved(this, device);
        }
        return true;
    }

    public void removeAllRemoteDevices() {
        List<UDN> udns;
        synchronized (remoteDevices) {
            udns = new ArrayList<UDN>(remoteDevices.keySet());
        }
        for (UDN udn : udns) {
            removeDevice(udn);
        }
    }
}
