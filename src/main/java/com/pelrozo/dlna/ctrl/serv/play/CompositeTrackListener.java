/*
 * Fans each TrackListener event out to every registered listener, in registration order, after
 * logging it. The Renderer argument is passed on unchanged, so one composite can serve several
 * renderers. Listeners must not be added or removed from inside a callback, because the for-each
 * loop over the ArrayList would throw ConcurrentModificationException.
 */
package com.pelrozo.dlna.ctrl.serv.play;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class CompositeTrackListener implements TrackListener {

	private String className = getClass().getName();
	private Logger logger = Logger.getLogger(className);

	private List<TrackListener> listeners = new ArrayList<TrackListener>();

	/**
	 * No duplicate check: a listener added twice is called twice per event.
	 */
	public final void addListener(TrackListener listener) {
		listeners.add(listener);
	}

	public final void removeListener(TrackListener listener) {
		listeners.remove(listener);
	}

	@Override
	public final void onTrackOpened(Renderer renderer, String url) {
		logger.log(Level.INFO, "onTrackOpened(String url)", url);
		for (TrackListener listener : listeners) {
			listener.onTrackOpened(renderer, url);
		}
	}

	@Override
	public final void onTrackStarted(Renderer renderer) {
		logger.log(Level.INFO, "onTrackStarted()");
		for (TrackListener listener : listeners) {
			listener.onTrackStarted(renderer);
		}
	}

	@Override
	public final void onTrackPaused(Renderer renderer) {
		logger.log(Level.INFO, "onTrackPaused()");
		for (TrackListener listener : listeners) {
			listener.onTrackPaused(renderer);
		}
	}

	@Override
	public final void onTrackStopped(Renderer renderer) {
		logger.log(Level.INFO, "onTrackStopped()");
		for (TrackListener listener : listeners) {
			listener.onTrackStopped(renderer);
		}
	}

	@Override
	public final void onTrackCompleted(Renderer renderer) {
		logger.log(Level.INFO, "onTrackComplition()");
		for (TrackListener listener : listeners) {
			listener.onTrackCompleted(renderer);
		}
	}

	@Override
	public final void onError(Renderer renderer, Object error) {
		// Only errors log at WARNING; every other event logs at INFO. The error object goes to
		// each listener untouched.
		logger.log(Level.WARNING, "onError()", error);
		for (TrackListener listener : listeners) {
			listener.onError(renderer, error);
		}
	}

}
