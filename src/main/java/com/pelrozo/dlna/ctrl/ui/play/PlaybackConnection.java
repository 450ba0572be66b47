/*
 * Connects PlaybackController to the Android service binding. On connect it takes the
 * PlaybackQueue from PlaybackService's local binder and stores it in the controller's player
 * field, then registers the listeners and redraws from the player. On disconnect it clears player,
 * so onClick ignores input.
 */
package com.pelrozo.dlna.ctrl.ui.play;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelrozo.dlna.ctrl.serv.play.impl.PlaybackService;

final class PlaybackConnection implements ServiceConnection {
    private PlaybackController controller;

    PlaybackConnection(PlaybackController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public final void onServiceConnected(ComponentName className, IBinder service) {
        controller.logger.entering(controller.logTag, "onServiceConnected(className)", className);

        // The cast holds only for the local binder that PlaybackService returns in this process.
        PlaybackService.LocalBinder binder = (PlaybackService.LocalBinder) service;
        controller.player = binder.getController();
        controller.registerListeners();
        controller.syncWithPlayer();
        
        controller.logger.exiting(controller.logTag, "onServiceConnected(className, service)");
    }

    @Override
    public final void onServiceDisconnected(ComponentName className) {
        controller.logger.info("PlayBackService Disconnected");
        controller.player = null;
    }
    }
