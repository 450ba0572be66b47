/*
 * Forwards the MediaPlayer end-of-track callback to the owning renderer's listeners as
 * onTrackCompleted, changing no renderer state.
 */
package com.pelrozo.dlna.ctrl.serv.play.impl;

import android.media.MediaPlayer;

/** MediaPlayer mediaPlayer完成后给自己发送通知的时候用. */
final class CompletionListener implements
        MediaPlayer.OnCompletionListener {
    private AndroidRenderer owner;

    CompletionListener(AndroidRenderer owner) {
        this.owner = owner;
    }

    @Override
    public final synchronized void onCompletion(MediaPlayer mediaPlayer) {
        owner.notifier.onTrackCompleted(this.owner);
    }
}
