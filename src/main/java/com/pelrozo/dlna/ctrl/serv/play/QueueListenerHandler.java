/*
 * Turns each QueueListener call into an Android Message and replays it on the wrapped listener on
 * the Handler's Looper thread. Callers can fire events from any thread, and the events still run
 * in order on one thread. The Handler binds to the Looper of the thread that constructs this
 * object, so it must be built on the thread meant to receive events. The what codes 3, 5, 6 and 7
 * each pair one sender with one case in handleMessage.
 */
package com.pelrozo.dlna.ctrl.serv.play;

import android.os.Handler;
import android.os.Message;

import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;

import java.util.List;
import java.util.logging.Logger;

import unnamed.InternalException;

public final class QueueListenerHandler implements QueueListener {

	private String className = getClass().getName();
	protected QueueListener listener;
	private EventHandler handler;

	public final class EventHandler extends Handler {

		private QueueListenerHandler owner;

		protected EventHandler() {
			owner = QueueListenerHandler.this;
		}

		@Override
		public final void handleMessage(Message msg) {
			// The case numbers must match the obtainMessage codes below; any other code throws
			// InternalException.
			switch (msg.what) {
			case 3:
				// listener is read at delivery time, so a setListener call made after sending
				// redirects queued events. A null listener fails here with NullPointerException.
				owner.listener.onRenderChanged((Renderer) msg.obj);
				break;
			case 5:
				owner.listener.onMediaOpened((MediaFile) msg.obj);
				break;
			case 6:
				owner.listener.onQueueEnded();
				break;
				
			case 7:
				// Unchecked cast. The same list object is delivered, so any change made to it
				// before delivery is seen by the listener.
				owner.listener.onQueueChanged((List<QueueItem>) msg.obj);
				break;
			default:
				throw new InternalException("Not supported event :" + msg.what);
			}
		}
	}
	
	/**
	 * Leaves listener null until setListener is called or the other constructor sets it.
	 */
	public QueueListenerHandler() {
		Logger.getLogger(className);
		handler = new EventHandler();
	}

	public QueueListenerHandler(QueueListener listener) {
		this();
		this.listener = listener;
	}

	public final void setListener(QueueListener listener) {
		
		this.listener = listener;
	}
	
    @Override
    public final void onQueueChanged(List<QueueItem> items) {
    	Message msg = handler.obtainMessage(7);
    	msg.obj = items;
    	handler.sendMessage(msg);
    }

    @Override
    public final void onRenderChanged(Renderer renderer) {
    	Message msg = handler.obtainMessage(3);
    	msg.obj = renderer;
    	handler.sendMessage(msg);
    }

    @Override
    public final void onMediaOpened(MediaFile mediaFile) {
    	Message msg = handler.obtainMessage(5);
    	msg.obj = mediaFile;
    	handler.sendMessage(msg);
    }

    @Override
    public final void onQueueEnded() {
    	Message msg = handler.obtainMessage(6);
    	handler.sendMessage(msg);
    }

}
