package com.pelrozo.dlna.ctrl.serv.play;

/**
 * Each callback carries the Renderer, so one listener can serve several renderers. onError2 passes
 * its data object through untyped.
 */
public interface TrackListener {
	
	public abstract void onTrackOpened2(Renderer renderer, String url);
	public abstract void onTrackStarted2(Renderer renderer);
	public abstract void onTrackPaused2(Renderer renderer);
	public abstract void onTrackStopped2(Renderer renderer);
	public abstract void onTrackCompleted(Renderer renderer); 
	public abstract void onError2(Renderer renderer, Object data);
	
}
