/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;

/**
 * Runs one action invocation through the control point and reports the outcome: success() when
 * the device answered, failure() when it refused the action or could not be reached.
 */
public abstract class ActionCallback implements Runnable {

    protected final ActionInvocation actionInvocation;
    protected ControlPoint controlPoint;

    protected ActionCallback(ActionInvocation actionInvocation) {
        this.actionInvocation = actionInvocation;
    }

    public void setControlPoint(ControlPoint controlPoint) {
        this.controlPoint = controlPoint;
    }

    @Override
    public void run() {
        if (actionInvocation.getService() == null) {
            failure(actionInvocation, null, "Error: the device offers no service for " + actionInvocation.getActionName());
            return;
        }
        if (controlPoint == null) {
            failure(actionInvocation, null, "Error: no control point to send " + actionInvocation.getActionName());
            return;
        }
        UpnpResponse response = controlPoint.send(actionInvocation);
        if (response.isFailed() || actionInvocation.isFailed()) {
            failure(actionInvocation, response, createDefaultFailureMessage(actionInvocation, response));
        } else {
            success(actionInvocation);
        }
    }

    protected String createDefaultFailureMessage(ActionInvocation invocation, UpnpResponse response) {
        if (invocation.isFailed()) {
            return "Error: " + invocation.getErrorDescription() + " (Code: " + invocation.getErrorCode() + ")";
        }
        return "Error: " + response;
    }

    public abstract void success(ActionInvocation invocation);

    public abstract void failure(ActionInvocation invocation, UpnpResponse operation, String defaultMsg);

    @Override
    public String toString() {
        return "(ActionCallback) " + actionInvocation;
    }
}
