/*
 * Polls a renderer's AV transport for the play-head position through the Cling GetPositionInfo
 * callback and writes it into the shared RendererState. On success, the relative time reported by
 * the renderer is converted by TimeFormat.hmsToMillis and stored directly in the state's position
 * field, and the reply is then logged at FINER level. On failure the action hands itself to the
 * ActionFailureListener, which can name the query through getQueryName. The action keeps no copy
 * of the position, so callers must read it from the RendererState.
 */
package com.pelrozo.dlna.ctrl.serv.play.dlna.transport;

import com.pelrozo.dlna.ctrl.presenter.TimeFormat;
import com.pelrozo.dlna.ctrl.serv.play.dlna.ActionFailureListener;
import com.pelrozo.dlna.ctrl.serv.play.dlna.QueryNameProvider;
import com.pelrozo.dlna.ctrl.serv.play.dlna.RendererState;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.RemoteService;
import org.fourthline.cling.support.avtransport.callback.GetPositionInfo;
import org.fourthline.cling.support.model.PositionInfo;

/**
 * Classe de position de la tête de lecture.
 */
public final class GetPositionInfoAction extends GetPositionInfo implements QueryNameProvider {

    /** Logger. */
    private Logger logger;

    /** state. */
    private RendererState state;

    /** controller. */
    private ActionFailureListener controller;

    /** Nom. */
    private String loggerName;


//////////////////////////////////////////////////////////////////////////
////
//////////////////////////////////////////////////////////////////////////

    /**
     * Constructeur.
     * @param panService RemoteService
     * @param state RendererState
     * @param panController ActionFailureListener
     */
    public GetPositionInfoAction(final RemoteService panService, final RendererState state, final ActionFailureListener panController) {
        super(panService);
        loggerName = this.getClass().getName();
        logger = Logger.getLogger(loggerName);
        // Only the reference is stored, so the position written later is visible to every holder
        // of this same RendererState.
        this.state = state;
        controller = panController;
    }

    /*
     * (non-Javadoc)
     * @see org.fourthline.cling.controlpoint.ActionCallback#failure(org.fourthline.cling.model.action.ActionInvocation, org.fourthline.cling.model.message.UpnpResponse, java.lang.String)
     */
    @Override
    public void failure(final ActionInvocation panIvocation, final UpnpResponse panOperation, final String panDefaultMsg) {
        controller.onFailure(this, panIvocation, panOperation, panDefaultMsg);
    }

    /*
     * (non-Javadoc)
     * @see org.fourthline.cling.support.avtransport.callback.GetPositionInfo#received(org.fourthline.cling.model.action.ActionInvocation, org.fourthline.cling.support.model.PositionInfo)
     */
    @Override
    public void received(final ActionInvocation panActionInvocation, final PositionInfo panPositionInfo) {
        // Each successful poll overwrites the position field with the value converted from the
        // renderer's relative-time string. A failed poll leaves the previous position in place.
        state.position = TimeFormat.hmsToMillis(panPositionInfo.getRelTime());
        logger.log(Level.FINER, "PositionInfo : ", panPositionInfo.toString());
    }

    /*
     * (non-Javadoc)
     * @see com.pelrozo.dlna.ctrl.serv.play.dlna.QueryNameProvider#getQueryName()
     */
    @Override
    public String getQueryName() {
        return "CURRENT POSITION";
    }
}
