/*
 * Names an action callback for DlnaRenderer's failure messages and exceptions.
 */
package com.pelrozo.dlna.ctrl.serv.play.dlna;

public interface ActionNameProvider {

    public abstract String getActionName();
}
