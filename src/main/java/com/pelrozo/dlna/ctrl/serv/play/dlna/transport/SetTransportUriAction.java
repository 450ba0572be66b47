package com.pelrozo.dlna.ctrl.serv.play.dlna.transport;

import com.pelrozo.dlna.ctrl.serv.play.dlna.ActionFailureListener;
import com.pelrozo.dlna.ctrl.serv.play.dlna.ActionNameProvider;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.RemoteService;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.avtransport.callback.SetAVTransportURI;

/**
 * Classe de controle play.
 */
public final class SetTransportUriAction extends SetAVTransportURI implements ActionNameProvider {


	/** Controller. */
    private ActionFailureListener controller;

//////////////////////////////////////////////////////////////////////////
////
//////////////////////////////////////////////////////////////////////////


    /**
     * Constructeur.
     * @param service Service
     * @param uri URI
     * @param controller Controller
     */
	public SetTransportUriAction(final RemoteService service, final String uri, final ActionFailureListener controller) {
		// The public way to build this action. It always passes null metadata.
		this(service, uri, null, controller);

	}

	/**
	 * Constructeur. Les métadonnées ne sont pas transmises au service.
	 *
	 * @param service Service
	 * @param uri     URI
	 * @param metadata Métadonnées (ignorées)
	 * @param controller Controller
	 */
	private SetTransportUriAction(final Service service, final String uri, final String metadata, final ActionFailureListener controller) {
		// null is always sent as the metadata argument, so the metadata parameter never reaches
		// the service.
		super(service, uri, null);
		this.controller = controller;
	}

    /*
     * (non-Javadoc)
     * @see org.fourthline.cling.controlpoint.ActionCallback#failure(org.fourthline.cling.model.action.ActionInvocation, org.fourthline.cling.model.message.UpnpResponse, java.lang.String)
     */
    @Override
    public void failure(final ActionInvocation panIvocation, final UpnpResponse panOperation, final String panDefaultMsg) {
        // Failures are passed on with this action. The renderer is left with whatever URI it had
        // before.
        controller.onFailure(this, panIvocation, panOperation, panDefaultMsg);
    }


    /*
	 * (non-Javadoc)
	 * @see com.pelrozo.dlna.ctrl.serv.play.dlna.ActionNameProvider#getActionName()
	 */
    @Override
    public String getActionName() {
        // Fixed label for this action, returned through ActionNameProvider.
        return "OPEN MEDIA STREAM";
    }
}
