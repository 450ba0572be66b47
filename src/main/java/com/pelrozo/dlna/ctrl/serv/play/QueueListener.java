/*
 * Callbacks a queue sends when its renderer changes, a file opens, the queue ends or its contents
 * change. onQueueChanged passes the whole item list, not just the change.
 */
package com.pelrozo.dlna.ctrl.serv.play;

import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;

import java.util.List;

public interface QueueListener {

	public abstract void onRenderChanged(Renderer renderer);
	public abstract void onQueueEnded();
	public abstract void onMediaOpened(MediaFile mediaFile);
	public abstract void onQueueChanged(List<QueueItem> queue);
	
}
