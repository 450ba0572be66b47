/*
 * Sends a pause command to a renderer's AV transport through the Cling Pause callback. Success
 * adds no behaviour here. A failure is forwarded with this object to the ActionFailureListener,
 * which can identify the command by the label from getActionName.
 */
package com.pelrozo.dlna.ctrl.serv.play.dlna.transport;

import com.pelrozo.dlna.ctrl.serv.play.dlna.ActionFailureListener;
import com.pelrozo.dlna.ctrl.serv.play.dlna.ActionNameProvider;


import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.RemoteService;
import org.fourthline.cling.support.avtransport.callback.Pause;

/**
 * Classe de controle play.
 */
public final class PauseAction extends Pause implements ActionNameProvider {

    /** Nom. */
	private String loggerName;

	/** Controller. */
    private ActionFailureListener controller;


//////////////////////////////////////////////////////////////////////////
////
//////////////////////////////////////////////////////////////////////////


	/**
	 * Constructeur.
	 * @param panService RemoteService
	 * @param panController Controller
	 */
	public PauseAction(final RemoteService panService, final ActionFailureListener panController) {
        super(panService);
        loggerName = this.getClass().getName();
        controller = panController;

	}

	/*
	 * (non-Javadoc)
	 * @see org.fourthline.cling.controlpoint.ActionCallback#failure(org.fourthline.cling.model.action.ActionInvocation, org.fourthline.cling.model.message.UpnpResponse, java.lang.String)
	 */
    @Override
    public void failure(final ActionInvocation panIvocation, final UpnpResponse panOperation, final String panDefaultMsg) {
        // Passing this lets one listener handle every action type, since it can tell them apart
        // through their name providers.
        controller.onFailure(this, panIvocation, panOperation, panDefaultMsg);
    }

	/*
	 * (non-Javadoc)
	 * @see com.pelrozo.dlna.ctrl.serv.play.dlna.ActionNameProvider#getActionName()
	 */
	@Override
	public String getActionName() {
		// This fixed label differs from the labels of the other commands, so failures reported to
		// the listener can be told apart.
		return "PAUSE";
	}


}
