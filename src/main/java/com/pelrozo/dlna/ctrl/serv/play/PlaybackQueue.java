/*
 * Contract for a playback queue that holds QueueItems, drives one Renderer and reports to two
 * kinds of listener. Repeat and shuffle modes are state read and written through getter and setter
 * pairs. None of its methods declare PlaybackException, unlike the Renderer control calls it sits
 * in front of.
 */
package com.pelrozo.dlna.ctrl.serv.play;

import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;

import java.util.List;

public interface PlaybackQueue {

	public static enum RepeatMode {
		REPEAT_NONE, 
		REPEAT_CURRENT,
		REPEAT_ALL
	}
	
	public static enum ShuffleMode {
		SHUFFLE_OFF, 
		SHUFFLE_ON
	}
	
	
	public abstract RepeatMode getRepeatMode();
	public abstract void setRepeatMode(RepeatMode repeatMode);

	public abstract ShuffleMode getShuffleMode();
	public abstract void setShuffleMode(ShuffleMode shuffleMode);
	
	public abstract QueueItem getCurrentItem();
	
	public abstract boolean isPlaying();
	public abstract void play();
	public abstract void pause();
	public abstract void stop();
	public abstract void previous();
	/**
	 * Takes a list position as an int, while seek takes a long time in milliseconds. The two
	 * numbers are unrelated.
	 */
	public abstract void playAt(int position);

	/**
	 * Overloaded with a list version; enqueue also has a single-file and a list form.
	 */
	public abstract void enqueueAndPlay(MediaFile mfile);

	/**
	 * Returns the removed QueueItem, or null when the queue does not hold it.
	 */
	public abstract QueueItem dequeue(QueueItem item);
	/**
	 * The list form returns a List<QueueItem>, while the single-file form returns one QueueItem.
	 */
	public abstract List<QueueItem> enqueue(List<MediaFile> mediaFiles);
	public abstract void enqueueAndPlay(List<MediaFile> mediaFiles);

	public abstract void next();
	/**
	 * Takes milliseconds, as the playAt note states, and returns a boolean, whereas Renderer.seek
	 * returns a long.
	 */
	public abstract boolean seek(long time);
	public abstract void skipTo(QueueItem item);
	public abstract QueueItem enqueue(MediaFile mediaFile);
	public abstract int play(MediaFile mediaFile);
	public abstract int clearQueue();
	
	/**
	 * Queue events and track events register separately: QueueListener through this pair,
	 * TrackListener through the next.
	 */
	public abstract void addListener(QueueListener listener);
	public abstract void removeListener(QueueListener changeListener);

	public abstract void addTrackListener(TrackListener listener);
	public abstract void removeTrackListener(TrackListener trackListener);
	
	public abstract List<QueueItem> getItems();

	/**
	 * Renderer changes are announced to QueueListeners through onRenderChanged.
	 */
	public void setRenderer(Renderer renderer);
	public Renderer getRenderer();

}
