/*
 * Part of the stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry
 * serves: not a Cling API, but the in-process network of stand-in devices that its control point
 * talks to. Written for this replacement.
 */
package org.fourthline.cling.standin;

import java.util.LinkedHashMap;
import java.util.Map;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.types.ServiceId;

/**
 * RenderingControl of the stand-in renderer (instance 0): the volume of the Master channel, 0 to
 * 100, sent to subscribers as a LastChange event when it changes.
 */
final class StandInRenderingControl extends StandInService {

    static final ServiceId SERVICE_ID = new ServiceId("upnp-org", "RenderingControl");

    private static final String LAST_CHANGE_NS = "urn:schemas-upnp-org:metadata-1-0/RCS/";

    private int volume = 50;

    StandInRenderingControl() {
        super(SERVICE_ID);
    }

    @Override
    synchronized void invoke(ActionInvocation invocation) {
        if (!"0".equals(invocation.getInput("InstanceID"))) {
            invocation.setFailure(702, "Invalid InstanceID");
            return;
        }
        if (!"Master".equals(invocation.getInput("Channel"))) {
            invocation.setFailure(402, "Invalid Args: Channel " + invocation.getInput("Channel"));
            return;
        }
        if ("GetVolume".equals(invocation.getActionName())) {
            invocation.setOutput("CurrentVolume", volume);
        } else if ("SetVolume".equals(invocation.getActionName())) {
            int desired;
            try {
                desired = Integer.parseInt(invocation.getInput("DesiredVolume"));
            } catch (NumberFormatException e) {
                invocation.setFailure(402, "Invalid Args: DesiredVolume " + invocation.getInput("DesiredVolume"));
                return;
            }
            if (desired < 0 || desired > 100) {
                invocation.setFailure(601, "Argument Value Out of Range");
                return;
            }
            if (desired != volume) {
                volume = desired;
                fireEvent(lastChange());
            }
        } else {
            invocation.setFailure(401, "Invalid Action");
        }
    }

    @Override
    protected synchronized Map<String, String> currentEventValues() {
        return lastChange();
    }

    private Map<String, String> lastChange() {
        Map<String, String> event = new LinkedHashMap<String, String>();
        event.put("LastChange", "<Event xmlns=\"" + LAST_CHANGE_NS + "\"><InstanceID val=\"0\"><Volume channel=\"Master\" val=\""
                + volume + "\"/></InstanceID></Event>");
        return event;
    }
}
