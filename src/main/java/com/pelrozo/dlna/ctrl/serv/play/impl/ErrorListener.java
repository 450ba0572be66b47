/*
 * Handles MediaPlayer errors for an AndroidRenderer: when the media server dies, the player is
 * released and replaced by a fresh one with the same wake mode, and any other error goes to track
 * listeners as its code.
 */
package com.pelrozo.dlna.ctrl.serv.play.impl;

import android.media.MediaPlayer;
import android.os.PowerManager;

/** MediaPlayer持有者主动发送通知的时候用. */
final class ErrorListener implements MediaPlayer.OnErrorListener {
    private AndroidRenderer owner;

    ErrorListener(AndroidRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final synchronized boolean onError(MediaPlayer mp, int what,
            int extra) {
        boolean consumed = true;
        switch (what) {
        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            // The new player has no data source, so opened is cleared and a fresh open is needed
            // before play.
            this.owner.opened = false;
            this.owner.player.release();
            this.owner.player = new MediaPlayer();
            this.owner.player.setWakeMode(this.owner.context,
                    PowerManager.PARTIAL_WAKE_LOCK);
            break;
        default:
            this.owner.notifier.onError(this.owner, what);
            // Returning false tells MediaPlayer the error was not handled, so it goes on to call
            // the completion listener.
            consumed = false;
            break;
        }

        return consumed;
    }
}
