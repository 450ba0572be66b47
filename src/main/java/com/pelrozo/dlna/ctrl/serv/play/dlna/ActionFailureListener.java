/*
 * Receives failed UPnP action callbacks; DlnaRenderer implements it to record the failure, so its
 * waiting execute call throws.
 */
package com.pelrozo.dlna.ctrl.serv.play.dlna;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;

public interface ActionFailureListener {

    public abstract void onFailure(ActionCallback callback, ActionInvocation invocation, UpnpResponse operation, String defaultMsg);

}
