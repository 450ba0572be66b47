/*
 * Moves a renderer's play head through the Cling Seek callback, with the seek mode and its target
 * string fixed at construction. The target must already be written in the form the chosen mode
 * expects, because it is passed on without parsing. Only failures are handled: they are forwarded
 * with this object to the ActionFailureListener, which can identify the command by the label from
 * getActionName.
 */
package com.pelrozo.dlna.ctrl.serv.play.dlna.transport;

import com.pelrozo.dlna.ctrl.serv.play.dlna.ActionFailureListener;
import com.pelrozo.dlna.ctrl.serv.play.dlna.ActionNameProvider;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.Seek;
import org.fourthline.cling.support.model.SeekMode;

/**
 * Classe pour le déplacement de la tête de lecture.
 */
public final class SeekAction extends Seek implements ActionNameProvider {

    /** Controller. */
    private ActionFailureListener controller;


//////////////////////////////////////////////////////////////////////////
////
//////////////////////////////////////////////////////////////////////////

	/**
	 * Constructeur.
	 *
	 * @param panService Service
	 * @param panSeekMode SeekMode
	 * @param panTarget Cible
	 * @param panController Controller
	 */
	public SeekAction(final Service panService, final SeekMode panSeekMode, final String panTarget, final ActionFailureListener panController) {
		// Mode and target reach the base class unchanged, and this class neither parses nor checks
		// the target.
		super(panService, panSeekMode, panTarget);
        controller = panController;
	}

    /*
     * (non-Javadoc)
     * @see org.fourthline.cling.controlpoint.ActionCallback#failure(org.fourthline.cling.model.action.ActionInvocation, org.fourthline.cling.model.message.UpnpResponse, java.lang.String)
     */
    @Override
    public void failure(final ActionInvocation panIvocation, final UpnpResponse panOperation, final String panDefaultMsg) {
        // Success is not overridden, so this forwarding is the only reaction this class adds; the
        // listener receives the seek action itself.
        controller.onFailure(this, panIvocation, panOperation, panDefaultMsg);
    }


    /*
	 * (non-Javadoc)
	 * @see com.pelrozo.dlna.ctrl.serv.play.dlna.ActionNameProvider#getActionName()
	 */
	@Override
	public String getActionName() {
		return "SEEK";
	}


}
