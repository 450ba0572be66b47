package com.pelrozo.dlna.ctrl.serv.play.impl;

import com.pelrozo.dlna.ctrl.serv.play.PlaybackException;

/**
 * Thrown when the player encounters error.
 */
public final class RenderException extends PlaybackException {
    private static final long serialVersionUID = 1L;

    /**
     * Constructs an exception
     */
    public RenderException(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    /**
     * Constructs an exception
     */
    public RenderException(int code, String message) {
        // Without a cause the given code is kept, for example 400 or 110 from setSource.
        super(code, message);
    }
}
