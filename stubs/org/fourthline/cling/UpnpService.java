/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;
import org.fourthline.cling.transport.Router;

/**
 * The UPnP stack: registry of known devices, control point, and the router that sends messages.
 */
public interface UpnpService {

    Registry getRegistry();

    ControlPoint getControlPoint();

    Router getRouter();

    void shutdown();
}
