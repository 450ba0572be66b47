/*
 * Receives the binding to the playback service that DlnaServices requests in createServices and
 * releases in shutdown. It publishes the service's queue controller through the owner's
 * playbackService field, which getPlaybackService returns. On connect it also registers the
 * playback tracker for both track and playback events, and on disconnect the field goes back to
 * null.
 */
package com.pelrozo.dlna.ctrl;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelrozo.dlna.ctrl.qa.PlaybackTracker;
import com.pelrozo.dlna.ctrl.serv.play.impl.PlaybackService;

/**
 * Connection to the {@link PlaybackService}, hands its queue controller to the owner.
 */
 final class PlaybackConnection implements ServiceConnection {
    private DlnaServices owner;

    PlaybackConnection(DlnaServices owner) {
        this.owner = owner;
    }
    
    @Override
    public final void onServiceConnected(final ComponentName className, final IBinder service) {
        final String methodName = "onServiceConnected(className)";
        DlnaServices.logger.entering(DlnaServices.className, methodName, className);
        // The cast holds only for a binder that comes from the same process.
        PlaybackService.LocalBinder binder = (PlaybackService.LocalBinder) service;
        this.owner.playbackService = binder.getController();
        this.owner.playbackService.addTrackListener(PlaybackTracker.INSTANCE);
        this.owner.playbackService.addListener(PlaybackTracker.INSTANCE);
        DlnaServices.logger.info("PlayBackService connected");
        DlnaServices.logger.exiting(DlnaServices.className, "onServiceConnected(className, service)");
    }

    @Override
    public final void onServiceDisconnected(final ComponentName className) {
        DlnaServices.logger.info("PlayBackService Disconnected");
        this.owner.playbackService = null;
    }
}
