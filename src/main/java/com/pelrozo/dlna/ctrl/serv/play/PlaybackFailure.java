/*
 * Unchecked error that carries a message, a cause and the INLeaf it concerns. The second
 * constructor copies the message and cause out of a PlaybackException.
 */
package com.pelrozo.dlna.ctrl.serv.play;

import com.pelrozo.dlna.ctrl.DlnaRuntimeException;
import com.pelrozo.dlna.ctrl.serv.br.INLeaf;

public final class PlaybackFailure extends DlnaRuntimeException {

	private static final long serialVersionUID = 1L;
	
	private INLeaf leaf = null;

	public PlaybackFailure(int errorCode, String errorDescription, Throwable cause, Renderer renderer, INLeaf leaf) {
		super(errorDescription, cause);
		this.leaf = leaf;
	}

	public PlaybackFailure(PlaybackException exn, INLeaf mediaFile) {
		super(exn.getMessage(), exn.getCause());
		this.leaf = mediaFile;
		exn.getCode();
	}

	/**
	 * Returns whatever leaf the constructor was given, which may be null.
	 */
	public final INLeaf getLeaf() {
		return leaf;
	}
	
	
}
