/*
 * Sends a new volume to a renderer through the Cling SetVolume callback, with the requested level
 * fixed at construction and handed straight to the base class. The action records nothing of its
 * own on success. Only failures leave it, forwarded with this object to the ActionFailureListener,
 * which can read the command's label through getActionName.
 */
package com.pelrozo.dlna.ctrl.serv.play.dlna.control;

import com.pelrozo.dlna.ctrl.serv.play.dlna.ActionFailureListener;
import com.pelrozo.dlna.ctrl.serv.play.dlna.ActionNameProvider;


import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.renderingcontrol.callback.SetVolume;

/**
 * Classe de controle volume (set).
 */
public final class SetVolumeAction extends SetVolume implements ActionNameProvider {

	/** Nom. */
	private String loggerName;

	/** Controller. */
	private ActionFailureListener controller;


//////////////////////////////////////////////////////////////////////////
////
//////////////////////////////////////////////////////////////////////////


    /**
     * Constructeur.
     * @param service Service
     * @param desiredVolume Nouveau volume
     * @param controller Controller
     */
	public SetVolumeAction(final Service service, final long desiredVolume, final ActionFailureListener controller) {
		// The level is handed on unchanged, and this class applies no range check of its own.
		super(service, desiredVolume);
		loggerName = this.getClass().getName();
		this.controller = controller;
	}

    /*
     * (non-Javadoc)
     * @see com.pelrozo.dlna.ctrl.serv.play.dlna.ActionNameProvider#getActionName()
     */
    @Override
    public String getActionName() {
        return "SET VOLUME";
    }

    /*
     * (non-Javadoc)
     * @see org.fourthline.cling.controlpoint.ActionCallback#failure(org.fourthline.cling.model.action.ActionInvocation, org.fourthline.cling.model.message.UpnpResponse, java.lang.String)
     */
    @Override
    public void failure(final ActionInvocation panIvocation, final UpnpResponse panOperation, final String panDefaultMsg) {
        // Success is not overridden here, so this forwarding is the only reaction this class adds
        // to the outcome of the call.
        this.controller.onFailure(this, panIvocation, panOperation, panDefaultMsg);
    }


}
