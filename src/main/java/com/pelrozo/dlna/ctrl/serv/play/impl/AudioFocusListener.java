/*
 * Reacts to audio focus changes for an AndroidRenderer: losing focus while playing pauses the
 * renderer, and regaining focus restarts it only if the loss was transient. The renderer's
 * resumeOnFocus flag carries that choice from the loss callback to the later gain callback.
 */
package com.pelrozo.dlna.ctrl.serv.play.impl;

import android.media.AudioManager;

import java.util.logging.Level;
import java.util.logging.Logger;

final class AudioFocusListener implements
        AudioManager.OnAudioFocusChangeListener {
    private AndroidRenderer renderer;
    private String tag;
    private Logger logger;

    AudioFocusListener(AndroidRenderer renderer) {
        this.renderer = renderer;
        this.tag = getClass().getName();
        this.logger = Logger.getLogger(this.tag);
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        final String sig = "onAudioFocusChange(int focusChange))";
        this.logger.entering(this.tag, sig, focusChange);

        switch (focusChange) {
        case AudioManager.AUDIOFOCUS_LOSS:
            this.logger
                    .log(Level.INFO, "AudioFocus: received AUDIOFOCUS_LOSS");
            // A permanent loss clears resumeOnFocus, so a later gain leaves playback paused until
            // play is called again.
            if (renderer.isPlaying()) {
                renderer.resumeOnFocus = false;
                renderer.pause();
                // Listeners get onTrackPaused here in addition to the one that renderer.pause
                // sends.
                renderer.notifier.onTrackPaused(this.renderer);
            }
            break;

        // A duck request is treated like a transient loss: playback pauses instead of lowering
        // volume, and resumes on the next gain.
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            this.logger
                    .log(Level.INFO,
                            "AudioFocus: received AUDIOFOCUS_LOSS_TRANSIENT");
            if (renderer.isPlaying()) {
                renderer.resumeOnFocus = true;
                renderer.pause();
                renderer.notifier.onTrackPaused(this.renderer);
            }
            break;

        case AudioManager.AUDIOFOCUS_GAIN:
            this.logger.log(Level.INFO,
                    "AudioFocus: received AUDIOFOCUS_GAIN");
            // On regaining focus after a transient loss, playback starts again.
            if (!renderer.isPlaying() && renderer.resumeOnFocus) {
                renderer.resumeOnFocus = false;
                // play requests focus again and sends onTrackStarted to listeners.
                renderer.play();
            }
            break;
        // Any other code is only logged and changes no state.
        default:
            this.logger.log(Level.FINE, "Unknown audio focus change code");
        }
        this.logger.exiting(this.tag, "onAudioFocusChange(int focusChange)", focusChange);
    }
}
