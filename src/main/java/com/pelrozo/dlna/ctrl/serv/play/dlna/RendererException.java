package com.pelrozo.dlna.ctrl.serv.play.dlna;

import com.pelrozo.dlna.ctrl.serv.play.PlaybackException;

public final class RendererException extends PlaybackException {
	
    private static final long serialVersionUID = 1L;

    /**
     * Always passes status 200 on; the status argument is not used.
     */
    public RendererException(int status, String errorMsg, Throwable exception) {
		super(200, errorMsg, exception);
	}

}
