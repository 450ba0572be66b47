/*
 * Links the service binding to PlayFragment. On connect it unwraps the binder into the shared
 * static controller and calls the owner's registerListeners; on disconnect it clears that field.
 */
package com.pelrozo.dlna.ctrl.ui.play;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelrozo.dlna.ctrl.serv.play.impl.PlaybackService;

/**
 * Connection to the playback service for the play fragment.
 */
final class PlayFragmentConnection implements ServiceConnection {
  
  private PlayFragment owner;

  PlayFragmentConnection(PlayFragment ownerFragment) {
    this.owner = ownerFragment;
  }

  @Override
  public final void onServiceConnected(final ComponentName className, final IBinder service) {
    owner.logger.entering(owner.logTag, "onServiceConnected(className)", className);
    // The cast requires the binder to be a PlaybackService.LocalBinder. The field is static, so
    // every PlayFragment sees the new controller.
    PlayFragment.playbackService = ((PlaybackService.LocalBinder) service).getController();
    // Covers the case where onStart ran before the connection and skipped registration.
    owner.registerListeners();
    owner.logger.exiting(owner.logTag, "onServiceConnected(className, service)");
  }

  @Override
  public final void onServiceDisconnected(final ComponentName className) {
    owner.logger.info("PlayBackService Disconnected");
    PlayFragment.playbackService = null;
  }
  
  
}
