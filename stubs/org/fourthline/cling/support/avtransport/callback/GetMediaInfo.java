/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.model.MediaInfo;

/**
 * AVTransport GetMediaInfo on instance 0; the answer goes to received().
 */
public abstract class GetMediaInfo extends ActionCallback {

    public GetMediaInfo(Service service) {
        super(new ActionInvocation(service, "GetMediaInfo"));
        actionInvocation.setInput("InstanceID", 0L);
    }

    @Override
    public void success(ActionInvocation invocation) {
        long tracks;
        try {
            tracks = Long.parseLong(invocation.getOutput("NrTracks"));
        } catch (NumberFormatException e) {
            tracks = 0;
        }
        MediaInfo mediaInfo = new MediaInfo(invocation.getOutput("CurrentURI"),
                invocation.getOutput("CurrentURIMetaData"), tracks, invocation.getOutput("MediaDuration"));
        received(invocation, mediaInfo);
    }

    public abstract void received(ActionInvocation invocation, MediaInfo mediaInfo);
}
