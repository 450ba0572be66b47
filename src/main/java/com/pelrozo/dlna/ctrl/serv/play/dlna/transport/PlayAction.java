/*
 * Sends a play command to a renderer's AV transport through the Cling Play callback, giving the
 * base class nothing beyond the service. Success needs no handling here. A failure is handed with
 * this object to the ActionFailureListener, which can tell it apart by the label from
 * getActionName.
 */
package com.pelrozo.dlna.ctrl.serv.play.dlna.transport;

import com.pelrozo.dlna.ctrl.serv.play.dlna.ActionFailureListener;
import com.pelrozo.dlna.ctrl.serv.play.dlna.ActionNameProvider;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.RemoteService;
import org.fourthline.cling.support.avtransport.callback.Play;

/**
 * Classe de controle play.
 */
public final class PlayAction extends Play implements ActionNameProvider {

    /** Controller. */
	private ActionFailureListener controller;

//////////////////////////////////////////////////////////////////////////
////
//////////////////////////////////////////////////////////////////////////

	/**
	 * Constructeur.
	 *
	 * @param panService RemoteService
	 * @param panController Controller
	 */
	public PlayAction(final RemoteService panService, final ActionFailureListener panController) {
        super(panService);
        controller = panController;
	}

    /*
     * (non-Javadoc)
     * @see org.fourthline.cling.controlpoint.ActionCallback#failure(org.fourthline.cling.model.action.ActionInvocation, org.fourthline.cling.model.message.UpnpResponse, java.lang.String)
     */
    @Override
    public void failure(final ActionInvocation panIvocation, final UpnpResponse panOperation, final String panDefaultMsg) {
        // This is the only outcome the class reacts to. The listener receives the action itself
        // along with the invocation, the response and the default message.
        controller.onFailure(this, panIvocation, panOperation, panDefaultMsg);
    }


    /*
	 * (non-Javadoc)
	 * @see com.pelrozo.dlna.ctrl.serv.play.dlna.ActionNameProvider#getActionName()
	 */
	@Override
	public String getActionName() {
		return "PLAY";
	}

}
