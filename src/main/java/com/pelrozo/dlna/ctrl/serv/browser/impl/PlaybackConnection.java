/*
 * Once PlaybackService is bound, registers the recently-played manager as a listener on the
 * service's controller, so media it opens can reach the manager.
 */
package com.pelrozo.dlna.ctrl.serv.browser.impl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelrozo.dlna.ctrl.serv.play.impl.PlaybackService;

final class PlaybackConnection implements ServiceConnection {

	private RecentlyPlayedManager manager;

	PlaybackConnection(RecentlyPlayedManager manager) {
		this.manager = manager;
	}


	/**
	 * The binder is cast to the service's local binder, which holds only for an in-process bind.
	 */
	@Override
	public void onServiceConnected(ComponentName name, IBinder binder) {
		((PlaybackService.LocalBinder) binder).getController().addListener(manager);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {

	}

}
