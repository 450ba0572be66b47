package com.pelrozo.dlna.ctrl.serv.play.dlna.transport;

import com.pelrozo.dlna.ctrl.presenter.TimeFormat;
import com.pelrozo.dlna.ctrl.serv.br.BrowseException;
import com.pelrozo.dlna.ctrl.serv.play.dlna.ActionFailureListener;
import com.pelrozo.dlna.ctrl.serv.play.dlna.RendererState;

import org.fourthline.cling.model.meta.RemoteService;
import org.fourthline.cling.support.model.SeekMode;

/**
 * Classe de gestion de commandes de lecture.
 */
public final class TransportActionFactory {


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
     * @param panService RemoteService
     * @param panController Controller
     */
    public TransportActionFactory(final RemoteService panService, final ActionFailureListener panController) {
        // Every action built here targets this service and reports failures to this controller.
        service = panService;
        controller = panController;
    }

    /**
     * Déclare le flux à lire.
     * @param uri URI du flux.
     * @return SetTransportUriAction
     * @throws BrowseException Si KO
     */
    public SetTransportUriAction newSetTransportUri(final String uri) throws BrowseException {
        // The URI goes out without metadata; SetTransportUriAction always sends null for it.
        return new SetTransportUriAction(service, uri, controller);
    }

    /**
     * lance la lecture.
     * @return Lecture
     * @throws BrowseException Si KO
     */
    public PlayAction newPlay() throws BrowseException {
        // Each call returns a new action. Sending it is left to the caller.
        return new PlayAction(service, controller);
    }

    /**
     * Arrête la lecture.
     * @return Stop
     * @throws BrowseException Si KO
     */
    public StopAction newStop() throws BrowseException {
        return new StopAction(service, controller);
    }

    /**
     * Stoppe la lecture (reprendra sur la même donnée).
     * @return Pause
     * @throws BrowseException Si KO
     */
    public PauseAction newPause() throws BrowseException {
        return new PauseAction(service, controller);
    }

    /**
     * Action pour changer de position dans le flux (avance ou recul).
     * Position de départ de la lecture). Le temps est exprimé en millisecondes
     * @param time Position en milisecondes
     * @return Action
     * @throws BrowseException Si KO
     */
    public SeekAction newSeek(final long time) throws BrowseException {
        // REL_TIME makes the target a time relative to the start of the current track. The
        // millisecond value is turned into the text the request needs by TimeFormat.formatMillis.
        return new SeekAction(service, SeekMode.REL_TIME, TimeFormat.formatMillis(time), controller);
    }

    /**
     * Infomration du flux.
     * @return GetMediaInfoAction
     * @throws BrowseException Si KO
     */
    public GetMediaInfoAction newGetMediaInfo() throws BrowseException {
        // Until its reply arrives, getMediaInfo() on the returned action yields null.
        return new GetMediaInfoAction(service, controller);
    }

    /**
     * Position de la tête de lecture.
     *
     * @param state RendererState
     * @return position
     * @throws BrowseException Si KO
     */
    public GetPositionInfoAction newGetPositionInfo(final RendererState state) throws BrowseException {
        // The reply writes the position into the given state, not into the returned action.
        return new GetPositionInfoAction(service, state, controller);
    }
}
