/*
 * Holds the playback values one DlnaRenderer caches: position and duration in milliseconds,
 * volume, and the last transport state, with -1 meaning unknown. Subscription events, actions
 * handed this object and the progress thread write them; DlnaRenderer's getters read them.
 * setTransportState is the only method that notifies listeners.
 */
package com.pelrozo.dlna.ctrl.serv.play.dlna;

import com.pelrozo.dlna.ctrl.serv.play.CompositeTrackListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.fourthline.cling.support.model.TransportState;

public final class RendererState {
    private String className = getClass().getName();
    private Logger logger = Logger.getLogger(className);

    private CompositeTrackListener listeners;
    private DlnaRenderer renderer;

    /**
     * Public, so the progress thread and DlnaRenderer read and write it directly.
     */
    public long position;
    private long duration;
    private int volume;
    private volatile int generation;
    /**
     * Null until the first event; reset leaves it alone, so the last state survives open and
     * activate.
     */
    private TransportState transportState;

    protected RendererState(DlnaRenderer renderer, CompositeTrackListener listeners) {
        super();
        this.renderer = renderer;
        this.listeners = listeners;
        reset();
    }

    public final void reset() {
        // getPosition and getDuration query the renderer when they see -1.
        this.volume = -1;
        this.generation = -1;
        this.duration = -1;
        this.position = -1;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final void setDuration(long duration) {
        this.duration = duration;
    }

    public final int getVolume() {
        return this.volume;
    }

    public final void setVolume(int volume) {
        this.volume = volume;
    }

    public final void setTransportState(TransportState transportState) {
        // Null and repeated values are dropped, so listeners hear each change once: PLAYING then
        // STOPPED fires onTrackCompleted, but a second STOPPED does not.
        if ((transportState == null) || transportState.equals(this.transportState)) {
            return;
        }
        this.transportState = transportState;
        logger.entering(this.className, "notifyState(transportState)", transportState);
        switch (transportState) {
        // Reported as completion whether playback ran out or stop was called, since both arrive as
        // the same state.
        case STOPPED: {
            logger.log(Level.INFO, "TransportState = ", transportState);
            this.listeners.onTrackCompleted(this.renderer);
            break;
        }
        default:
            break;
        }

        logger.exiting(this.className, "notifyState(transportState)");
    }

    public final TransportState getTransportState() {
        return this.transportState;
    }
}
