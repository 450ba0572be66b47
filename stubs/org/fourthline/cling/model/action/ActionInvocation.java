/*
 * Stand-in for the Cling UPnP library (org.fourthline.cling), which no package registry serves.
 * Written from the app's callers: only the members they use, plus what the stand-in needs itself.
 */
package org.fourthline.cling.model.action;

import java.util.LinkedHashMap;
import java.util.Map;

import org.fourthline.cling.model.meta.Service;

/**
 * One call of a service action: its name, input and output arguments (as the text SOAP would
 * carry) and, when the device refused it, the UPnP error code and description.
 */
public class ActionInvocation {

    private final Service service;
    private final String actionName;
    private final Map<String, String> input = new LinkedHashMap<String, String>();
    private final Map<String, String> output = new LinkedHashMap<String, String>();
    private int errorCode;
    private String errorDescription;

    public ActionInvocation(Service service, String actionName) {
        this.service = service;
        this.actionName = actionName;
    }

    public Service getService() {
        return service;
    }

    public String getActionName() {
        return actionName;
    }

    /**
     * Null values are sent as empty text.
     */
    public void setInput(String name, Object value) {
        input.put(name, value == null ? "" : value.toString());
    }

    public String getInput(String name) {
        return input.get(name);
    }

    public void setOutput(String name, Object value) {
        output.put(name, value == null ? "" : value.toString());
    }

    public String getOutput(String name) {
        return output.get(name);
    }

    public void setFailure(int errorCode, String errorDescription) {
        this.errorCode = errorCode;
        this.errorDescription = errorDescription;
    }

    public boolean isFailed() {
        return errorDescription != null;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    @Override
    public String toString() {
        return "(ActionInvocation) " + actionName + " " + input + (isFailed() ? " failed: " + errorCode + " " + errorDescription : " -> " + output);
    }
}
