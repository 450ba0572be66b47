/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.support.renderingcontrol.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

/**
 * RenderingControl GetVolume of the Master channel on instance 0; the volume goes to received().
 */
public abstract class GetVolume extends ActionCallback {

    public GetVolume(Service service) {
        super(new ActionInvocation(service, "GetVolume"));
        actionInvocation.setInput("InstanceID", 0L);
        actionInvocation.setInput("Channel", "Master");
    }

    @Override
    public void success(ActionInvocation invocation) {
        int volume;
        try {
            volume = Integer.parseInt(invocation.getOutput("CurrentVolume"));
        } catch (NumberFormatException e) {
            failure(invocation, null, "Can't parse CurrentVolume: " + invocation.getOutput("CurrentVolume"));
            return;
        }
        received(invocation, volume);
    }

    public abstract void received(ActionInvocation actionInvocation, int currentVolume);
}
