/*
 * Queue entry that wraps a MediaFile with a long id and played and failed flags. Equality and
 * hashing use only itemId, so two items with the same id but different files compare equal. The
 * icon and service id are read from the wrapped MediaFile.
 */
package com.pelrozo.dlna.ctrl.serv.play;

import com.pelrozo.dlna.ctrl.serv.browser.impl.MediaFile;

import java.net.URI;

import com.pelrozo.dlna.ctrl.serv.br.IconSource;
import unnamed.Checks;

public class QueueItem implements IconSource {
	
	protected long itemId;
	protected MediaFile mediaFile;
    protected boolean played;
	/**
	 * Transient, unlike played, so it is not kept when the item is serialized.
	 */
	protected transient boolean failed; 
	
	/**
	 * Leaves mediaFile null, so toString, getServiceId and getIconURI throw NullPointerException
	 * until setMediaFile is called.
	 */
	public QueueItem() {
	}

	public QueueItem(long itemId, MediaFile mfile, boolean played) {
		// Rejects a null file at construction; setMediaFile performs no such check.
		Checks.checkNotNull("mediaFile", mfile);
		
		this.itemId = itemId;
		this.mediaFile = mfile;
		this.played = played;
	}
	
	public QueueItem(long itemId, MediaFile mfile) {
		this(itemId, mfile, false);
	}

	public long getItemId() {
		return itemId;
	}

	public void setItemId(long itemId) {
		this.itemId = itemId;
	}

	public MediaFile getMediaFile() {
		return mediaFile;
	}

	public void setMediaFile(MediaFile mediaFile) {
		this.mediaFile = mediaFile;
	}

	public boolean isPlayed() {
		return played;
	}

	public void setPlayed(boolean played) {
		this.played = played;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		// The cast keeps the low 32 bits: id 5 hashes to 36, and ids 1 and 4294967297 both hash to
		// 32. In that case equals still tells them apart.
		return prime + (int)itemId;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		QueueItem other = (QueueItem) obj;
		if (itemId != other.itemId)
			return false;
		return true;
	}

	@Override
    public String toString() {
		return mediaFile.getTitle();
    }
	
	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	@Override
    public Object getServiceId() {
	    return this.mediaFile.getServiceId();
    }

	@Override
    public URI getIconURI() {
	    return this.mediaFile.getIconURI();
    }
	
}
