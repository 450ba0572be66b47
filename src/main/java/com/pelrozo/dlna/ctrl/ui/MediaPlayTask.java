package com.pelrozo.dlna.ctrl.ui;

import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;

/**
 * Wraps DlnaCtrlMain.openInExternalPlayer for one clicked file so the call can be run as a Runnable.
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
		DlnaCtrlMain.openInExternalPlayer(this.main, this.file);
	}
}
