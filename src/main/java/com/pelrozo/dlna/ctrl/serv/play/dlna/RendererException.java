/*
 * PlaybackException that DlnaRenderer.execute throws when a renderer action fails, times out or is
 * interrupted.
 */
package com.pelrozo.dlna.ctrl.serv.play.dlna;

import com.pelrozo.dlna.ctrl.serv.play.PlaybackException;

public final class RendererException extends PlaybackException {
	
    private static final long serialVersionUID = 1L;

    public RendererException(int status, String errorMsg, Throwable exception) {
		super(status, errorMsg, exception);
	}

}
