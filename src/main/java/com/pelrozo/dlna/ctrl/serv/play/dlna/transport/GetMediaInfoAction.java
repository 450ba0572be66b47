/*
 * Asks a renderer's AV transport for its current media description through the Cling GetMediaInfo
 * callback and keeps the answer on the action itself. A successful reply is stored and logged at
 * FINE level, and callers read it afterwards with getMediaInfo. A failure is instead forwarded
 * with this object to the ActionFailureListener, which can name the query via getQueryName. The
 * stored value therefore only means something once the call has completed successfully.
 */
package com.pelrozo.dlna.ctrl.serv.play.dlna.transport;

import com.pelrozo.dlna.ctrl.serv.play.dlna.ActionFailureListener;
import com.pelrozo.dlna.ctrl.serv.play.dlna.QueryNameProvider;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.message.UpnpResponse;
import org.fourthline.cling.model.meta.RemoteService;
import org.fourthline.cling.support.avtransport.callback.GetMediaInfo;
import org.fourthline.cling.support.model.MediaInfo;

/**
 * Classe d'information media.
 */
public final class GetMediaInfoAction extends GetMediaInfo implements QueryNameProvider {


    /** Logger. */
    private Logger logger;

    /** ressource media. */
    private MediaInfo mediaInfo;

    /** Controller. */
    private ActionFailureListener controller;

    /** Nom. */
    private String loggerName;


//////////////////////////////////////////////////////////////////////////
////
//////////////////////////////////////////////////////////////////////////

    /**
     * Constructeur.
     * @param panService RemoteService
     * @param panController ActionFailureListener
     */
    public GetMediaInfoAction(final RemoteService panService, final ActionFailureListener panController) {
        super(panService);
        loggerName = this.getClass().getName();
        // The logger is named after the runtime class, so its output can be filtered under this
        // class's name.
        logger = Logger.getLogger(loggerName);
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
     * @see org.fourthline.cling.support.avtransport.callback.GetMediaInfo#received(org.fourthline.cling.model.action.ActionInvocation, org.fourthline.cling.support.model.MediaInfo)
     */
    @Override
    public void received(final ActionInvocation panActionInvocation, final MediaInfo panMediaInfo) {
        // This is the only assignment of the field. It stays null until a successful reply
        // arrives, and a failed call leaves it untouched.
        mediaInfo = panMediaInfo;
        logger.log(Level.FINE, "MediaInfo: ", panMediaInfo);
    }

    /**
     * @return media
     */
    public MediaInfo getMediaInfo() {
        // Returns null when called before a successful reply or after a failure, so callers must
        // check for null.
        return mediaInfo;
    }

    /*
     * (non-Javadoc)
     * @see com.pelrozo.dlna.ctrl.serv.play.dlna.QueryNameProvider#getQueryName()
     */
    @Override
    public String getQueryName() {
        return "MEDIA INFOMATION";
    }
}
