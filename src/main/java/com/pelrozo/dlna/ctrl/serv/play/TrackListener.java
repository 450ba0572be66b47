package com.pelrozo.dlna.ctrl.serv.play;

/**
 * Each callback carries the Renderer, so one listener can serve several renderers. onError passes
 * its data object through untyped.
 */
public interface TrackListener {
	
	public abstract void onTrackOpened(Renderer renderer, String url);
	public abstract void onTrackStarted(Renderer renderer);
	public abstract void onTrackPaused(Renderer renderer);
	public abstract void onTrackStopped(Renderer renderer);
	public abstract void onTrackCompleted(Renderer renderer); 
	public abstract void onError(Renderer renderer, Object data);
	
}
