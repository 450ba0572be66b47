/*
 * Queries a renderer's volume through the Cling GetVolume callback and sends the outcome to one of
 * two collaborators. A successful reply pushes the percentage into the shared RendererState. Any
 * failure goes to the ActionFailureListener together with this object, and the listener can read
 * the query's label through getQueryName. The action keeps no copy of the volume, so the
 * RendererState passed in is the only place the result lands.
 */
package com.pelrozo.dlna.ctrl.serv.play.dlna.control;

import com.pelrozo.dlna.ctrl.serv.play.dlna.ActionFailureListener;
import com.pelrozo.dlna.ctrl.serv.play.dlna.QueryNameProvider;
import com.pelrozo.dlna.ctrl.serv.play.dlna.RendererState;


import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.Service;
import org.fourthline.cling.support.renderingcontrol.callback.GetVolume;

/**
 * Classe de controle volume (get).
 */
public final class GetVolumeAction extends GetVolume implements QueryNameProvider {


    /** Volume. */
    private RendererState volumeSink;

    /** Controller. */
    private ActionFailureListener controller;

    /** Nom. */
    private String loggerName;


//////////////////////////////////////////////////////////////////////////
////
//////////////////////////////////////////////////////////////////////////


    /**
     * Cnstructeur.
     * @param service RemoteService
     * @param renderer RendererState
     * @param controller Controller
     */
    public GetVolumeAction(final Service service, final RendererState renderer, final ActionFailureListener controller) {
        super(service);
        loggerName = this.getClass().getName();
        volumeSink = renderer;
        this.controller = controller;
    }

    /*
     * (non-Javadoc)
     * @see org.fourthline.cling.controlpoint.ActionCallback#failure(org.fourthline.cling.model.action.ActionInvocation, org.fourthline.cling.model.message.UpnpResponse, java.lang.String)
     */
    @Override
    public void failure(final ActionInvocation panIvocation, final UpnpResponse panOperation, final String panDefaultMsg) {
        // Passes this instance itself, so the listener receives the query object and can identify
        // it by its label.
        this.controller.onFailure(this, panIvocation, panOperation, panDefaultMsg);
    }

    /*
     * (non-Javadoc)
     * @see org.fourthline.cling.support.renderingcontrol.callback.GetVolume#received(org.fourthline.cling.model.action.ActionInvocation, int)
     */
    @Override
    public void received(final ActionInvocation panActionInvocation, final int panVolumePercent) {
        // This is the only path by which the volume reaches the renderer state. On a failed call
        // this is never reached, and the state keeps its previous value.
        volumeSink.setVolume(panVolumePercent);
    }

    /*
     * (non-Javadoc)
     * @see com.pelrozo.dlna.ctrl.serv.play.dlna.QueryNameProvider#getQueryName()
     */
    @Override
    public String getQueryName() {
        // Every volume query reports under this fixed label, which differs from the SET VOLUME
        // label of the command that changes the volume.
        return "VOLUME";
    }
}
