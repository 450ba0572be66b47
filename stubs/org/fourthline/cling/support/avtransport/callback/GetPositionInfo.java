/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.PositionInfo;

/**
 * AVTransport GetPositionInfo on instance 0; the answer goes to received().
 */
public abstract class GetPositionInfo extends ActionCallback {

    public GetPositionInfo(Service service) {
        super(new ActionInvocation(service, "GetPositionInfo"));
        actionInvocation.setInput("InstanceID", 0L);
    }

    @Override
    public void success(ActionInvocation invocation) {
        long track;
        try {
            track = Long.parseLong(invocation.getOutput("Track"));
        } catch (NumberFormatException e) {
            track = 0;
        }
        PositionInfo positionInfo = new PositionInfo(track, invocation.getOutput("TrackDuration"),
                invocation.getOutput("TrackMetaData"), invocation.getOutput("TrackURI"),
                invocation.getOutput("RelTime"), invocation.getOutput("AbsTime"));
        received(invocation, positionInfo);
    }

    public abstract void received(ActionInvocation invocation, PositionInfo positionInfo);
}
