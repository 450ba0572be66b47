/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling;

import java.util.logging.Logger;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.standin.StandInNetwork;
import org.fourthline.cling.transport.Router;

/**
 * The stack on the in-process stand-in network: devices that announce themselves (alive) join the
 * registry, devices that leave (byebye) are removed, and ControlPoint.search() asks the network
 * for every device on it.
 */
public class UpnpServiceImpl implements UpnpService, StandInNetwork.Listener {

    private static final Logger log = Logger.getLogger(UpnpServiceImpl.class.getName());

    private final StandInNetwork network;
    private final Registry registry;
    private final ControlPoint controlPoint;
    private final Router router;

    public UpnpServiceImpl() {
        this(StandInNetwork.get());
    }

    public UpnpServiceImpl(StandInNetwork network) {
        this.network = network;
        this.registry = new Registry();
        this.controlPoint = new ControlPoint(registry, network);
        this.router = new Router();
        network.addListener(this);
        log.info("UPnP service started on the stand-in network");
    }

    @Override
    public Registry getRegistry() {
        return registry;
    }

    @Override
    public ControlPoint getControlPoint() {
        return controlPoint;
    }

    @Override
    public Router getRouter() {
        return router;
    }

    @Override
    public void alive(RemoteDevice device) {
        registry.addDevice(device);
    }

    @Override
    public void byebye(RemoteDevice device) {
        registry.removeDevice(device.getIdentity().getUdn());
    }

    /**
     * Leaves the network, forgets every device (telling the listeners) and stops the control
     * point's threads.
     */
    @Override
    public void shutdown() {
        network.removeListener(this);
        registry.removeAllRemoteDevices();
        controlPoint.shutdown();
        log.info("UPnP service stopped");
    }
}
