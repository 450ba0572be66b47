/*
 * Moves TrackListener events onto one thread. Each call wraps the renderer and any extra value in
 * an EventPayload and posts it with an event code. The EventHandler unpacks the payload on the
 * Looper of the constructing thread and calls the single wrapped listener. The codes are the even
 * numbers 2 to 12, and each one belongs to exactly one sender and one case.
 */
package com.pelrozo.dlna.ctrl.serv.play;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.logging.Logger;

import unnamed.InternalException;

public final class TrackListenerHandler implements TrackListener {

	public final class EventHandler extends Handler {

		private TrackListenerHandler owner;

		protected EventHandler() {
			owner = TrackListenerHandler.this;
		}

		@Override
		public final void handleMessage(Message msg) {
			// The cast happens before the switch, so every message must carry an EventPayload;
			// every sender below creates one.
			EventPayload payload = (EventPayload) msg.obj;
			switch (msg.what) {
			case 4:
				owner.listener.onTrackStarted(payload.track);
				break;
			case 2:
				// data is cast back to String, and only onTrackOpened stores a String there.
				owner.listener.onTrackOpened(payload.track, (String)payload.data);
				break;
			case 8:
				owner.listener.onTrackStopped(payload.track);
				break;
			case 6:
				owner.listener.onTrackPaused(payload.track);
				break;
			case 10:
				owner.listener.onTrackCompleted(payload.track);
				break;
			case 12:
				owner.listener.onError(payload.track, payload.data);
				break;
			default:
				throw new InternalException("Not supported event :" + msg.what);
			}
		}
	}

	/**
	 * A non-static inner class, so each payload also holds a reference to its
	 * TrackListenerHandler. data holds the URI, the error object or null.
	 */
	final class EventPayload {
		EventPayload(Renderer track, Object data) {
			this.track = track;
			this.data = data;
		}

		Renderer track;
		Object data;
	}

	private String className = getClass().getName();

	protected TrackListener listener;
	
	private EventHandler handler;

	public TrackListenerHandler(TrackListener listener) {
		Logger.getLogger(className);
		new ArrayList<TrackListener>();
		this.listener = listener;
		// The Handler is created on the calling thread's Looper, so this constructor must run on
		// the thread that should receive the events.
		handler = new EventHandler();
	}

	@Override
	public final void onTrackOpened(Renderer track, String uri) {
		Message msg = handler.obtainMessage(2);
		msg.obj = new EventPayload(track, uri);
		handler.sendMessage(msg);
	}

	@Override
	public final void onTrackStarted(Renderer track) {
		Message msg = handler.obtainMessage(4);
		msg.obj = new EventPayload(track, null);
		handler.sendMessage(msg);
	}

	@Override
	public final void onTrackPaused(Renderer track) {
		Message msg = handler.obtainMessage(6);
		msg.obj = new EventPayload(track, null);
		handler.sendMessage(msg);
	}

	@Override
	public final void onTrackStopped(Renderer track) {
		Message msg = handler.obtainMessage(8);
		msg.obj = new EventPayload(track, null);
		handler.sendMessage(msg);
	}

	@Override
	public final void onTrackCompleted(Renderer track) {
		Message msg = handler.obtainMessage(10);
		msg.obj = new EventPayload(track, null);
		handler.sendMessage(msg);
	}

	@Override
	public final void onError(Renderer track, Object code) {
		Message msg = handler.obtainMessage(12);
		msg.obj = new EventPayload(track, code);
		// The error object is posted as is, and it reaches the listener unchanged.
		handler.sendMessage(msg);
	}
}
