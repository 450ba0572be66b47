package com.pelrozo.dlna.ctrl.ui;

import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;

/**
 * Wraps main.playFile for one clicked file so the call can be run as a Runnable.
 */
final class MediaPlayTask implements Runnable {

	private DlnaCtrlMain main;
	private final MediaFile file;

	MediaPlayTask(DlnaCtrlMain main, MediaFile clickedFile) {
		this.main = main;
		this.file = clickedFile;
	}

	@Override
	public final void run() {
		this.main.playFile(this.file);
	}
}
