/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written for this replacement: what Browse and Search share.
 */
package org.fourthline.cling.support.contentdirectory.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.support.contentdirectory.DIDLParser;
import org.fourthline.cling.support.model.DIDLContent;
import org.fourthline.cling.support.model.SortCriterion;

/**
 * A ContentDirectory action that answers one page of DIDL-Lite. On success the result is parsed
 * and handed to received() (an empty page gives an empty DIDLContent); a result that can't be
 * parsed goes to failure().
 */
public abstract class DIDLResultCallback extends ActionCallback {

    public enum Status {
        NO_CONTENT, LOADING, OK
    }

    /**
     * A null maxResults asks for every child (RequestedCount 0).
     */
    protected DIDLResultCallback(ActionInvocation invocation, String filter, long firstResult, Long maxResults,
                                 SortCriterion... orderBy) {
        super(invocation);
        actionInvocation.setInput("Filter", filter);
        actionInvocation.setInput("StartingIndex", firstResult);
        actionInvocation.setInput("RequestedCount", maxResults == null ? 0L : maxResults);
        actionInvocation.setInput("SortCriteria", SortCriterion.toString(orderBy));
    }

    @Override
    public void run() {
        updateStatus(Status.LOADING);
        super.run();
    }

    @Override
    public void success(ActionInvocation invocation) {
        DIDLContent didl;
        try {
            didl = new DIDLParser().parse(invocation.getOutput("Result"));
        } catch (Exception e) {
            failure(invocation, null, "Can't parse DIDL XML response: " + e);
            return;
        }
        received(invocation, didl);
        updateStatus(didl.getCount() == 0 ? Status.NO_CONTENT : Status.OK);
    }

    public abstract void received(ActionInvocation actionInvocation, DIDLContent didl);

    public abstract void updateStatus(Status status);
}
