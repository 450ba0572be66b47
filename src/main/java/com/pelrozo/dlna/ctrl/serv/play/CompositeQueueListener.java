/*
 * Fans each QueueListener event out to every registered listener, in the order they were added,
 * after logging it at INFO. It implements QueueListener itself, so a queue can hold one instance
 * and call it as if it were a single listener. Listeners must not be added or removed from inside
 * a callback, since the for-each loops over the shared ArrayList would then throw
 * ConcurrentModificationException.
 */
package com.pelrozo.dlna.ctrl.serv.play;

import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class CompositeQueueListener implements QueueListener {

	private String className = getClass().getName();
	private Logger logger = Logger.getLogger(className);

	private List<QueueListener> listeners = new ArrayList<QueueListener>();

	/**
	 * Duplicates are kept, so a listener added twice receives each event twice.
	 */
	public final void addListener(QueueListener listener) {
		listeners.add(listener);
	}

	/**
	 * List.remove drops only the first entry equal to the argument; a duplicate stays registered.
	 */
	public final void removeListener(QueueListener listener) {
		listeners.remove(listener);
	}

	@Override
	public final void onRenderChanged(Renderer renderer) {
		logger.log(Level.INFO, "onRenderChanged(IRenderer renderer)", renderer);
		for (QueueListener listener : listeners) {
			listener.onRenderChanged(renderer);
		}
	}

	@Override
	public final void onQueueEnded() {
		logger.log(Level.INFO, "onQueueEnd()");
		for (QueueListener listener : listeners) {
			listener.onQueueEnded();
		}
	}

	@Override
	public final void onMediaOpened(MediaFile mediaFile) {
		logger.log(Level.INFO, "onMediaOpened(MediaFile mediaFile)", mediaFile);
		for (QueueListener listener : listeners) {
			listener.onMediaOpened(mediaFile);
		}
	}

	@Override
    public final void onQueueChanged(List<QueueItem> queue) {
		logger.log(Level.INFO, "onQueueChangede(List<PlayItem> queue)");
		for (QueueListener listener : listeners) {
			listener.onQueueChanged(queue);
		}
    }

}
