package com.pelrozo.dlna.ctrl.serv.play;

import com.pelrozo.dlna.ctrl.serv.br.Aliasable;

/**
 * Playback target driven by the queue. Each control call may throw PlaybackException, which
 * carries a numeric code. isPlaying, isOpen, getName and the listener methods throw none.
 */
public interface Renderer extends Aliasable {
	
	public abstract boolean open(String uri) throws PlaybackException;
	public abstract boolean isPlaying();
	public abstract long seek(long posTime) throws PlaybackException;
	public abstract void play() throws PlaybackException;
	public abstract boolean isOpen() ;
	public abstract void stop() throws PlaybackException;
	public abstract void pause() throws PlaybackException;
	public abstract long getDuration() throws PlaybackException;
	public abstract long getPosition() throws PlaybackException;
	public abstract int getMaxVolume() throws PlaybackException;
	public abstract void setVolume(int value) throws PlaybackException;
	public abstract int getVolume() throws PlaybackException;
	public abstract void activate() throws PlaybackException;
	public abstract void standby() throws PlaybackException;

	public abstract void addTrackListener(TrackListener listener);
	public abstract void removeTrackListener(TrackListener listener);
	
	/**
	 * Redeclared from Aliasable.
	 */
	@Override 
	public abstract String getName();
	
}
