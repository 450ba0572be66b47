/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.support.avtransport.callback;

import java.util.logging.Logger;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.SeekMode;

/**
 * AVTransport Seek on instance 0.
 */
public abstract class Seek extends ActionCallback {

    private static final Logger log = Logger.getLogger(Seek.class.getName());

    public Seek(Service service, SeekMode mode, String target) {
        super(new ActionInvocation(service, "Seek"));
        actionInvocation.setInput("InstanceID", 0L);
        actionInvocation.setInput("Unit", mode.name());
        actionInvocation.setInput("Target", target);
    }

    @Override
    public void success(ActionInvocation invocation) {
        log.fine("Seek done: " + invocation);
    }
}
