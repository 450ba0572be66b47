package com.pelrozo.dlna.ctrl.serv.play.dlna.control;

import com.pelrozo.dlna.ctrl.serv.br.BrowseException;
import com.pelrozo.dlna.ctrl.serv.play.dlna.ActionFailureListener;
import com.pelrozo.dlna.ctrl.serv.play.dlna.RendererState;

import org.fourthline.cling.model.meta.RemoteService;

/**
 * Classe de commandes de volume.
 */
public final class VolumeActionFactory {


    /** Service. */
    private RemoteService service;

    /** Controller. */
    private ActionFailureListener controller;


//////////////////////////////////////////////////////////////////////////
////
//////////////////////////////////////////////////////////////////////////


    /**
     * Constructeur.
     *
     * @param service RemoteService
     * @param controller Controller
     */
    public VolumeActionFactory(final RemoteService service, final ActionFailureListener controller) {
        // Every action built by this factory shares this service and this controller.
        this.service = service;
        this.controller = controller;
    }

    /**
     * Change le volume.
     * @param volume Volume
     * @return Volume
     * @throws BrowseException Si KO
     */
    public SetVolumeAction newSetVolume(final int volume) throws BrowseException {
        // The int volume widens to long without loss.
        return new SetVolumeAction(service , volume, controller);
    }

    /**
     * Récupére le volume.
     * @param state RendererState
     * @return Volume
     * @throws BrowseException SI KO
     */
    public GetVolumeAction newGetVolume(final RendererState state) throws BrowseException {
        // Each call builds a new action. Its reply writes the volume into the given state.
        return new GetVolumeAction(service, state, controller);
    }
}
