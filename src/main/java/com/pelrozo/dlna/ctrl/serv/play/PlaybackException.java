/*
 * Checked base for playback errors that pairs a message with an integer code, which both
 * constructors set and getCode reads back. Being abstract, it is thrown only through subclasses.
 */
package com.pelrozo.dlna.ctrl.serv.play;

import com.pelrozo.dlna.ctrl.DlnaException;

public abstract class PlaybackException extends DlnaException {

	private static final long serialVersionUID = 1L;
	
	private int code;
	
	public PlaybackException(int code, String message, Throwable cause) {
		super(message, cause);
		this.code = code;
	}

	public PlaybackException(int errorCode, String errorDescription) {
		super(errorDescription);
		this.code = errorCode;
	}

	public final int getCode() {
		return code;
	}
}
