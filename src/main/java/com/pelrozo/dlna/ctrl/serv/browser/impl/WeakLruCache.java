package com.pelrozo.dlna.ctrl.serv.browser.impl;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.ref.WeakReference;
import java.util.Set;
import java.util.logging.Level;

import unnamed.MessageBoard;

/**
 * An LRU hash map which has weak generic objects as values
 */
public final class WeakLruCache extends LinkedEntryMap implements Externalizable {

	private static final long serialVersionUID = 2197433140769957051L;
	private int maxSize = 0;


	/**
	 * maxSize is handed to the parent map and also kept here for the eviction check; the
	 * no-argument constructor uses 100.
	 */
	public WeakLruCache(int maxSize) {
		super(maxSize);
		this.maxSize = maxSize;
	}

	public WeakLruCache() {
		this(100);
	}


	@Override
	public Object get(Object key) {

		if ( ! super.containsKey(key) )
			return null;

		/*
		 * list item is removed and added again at the last position of the list.
		 */
		WeakReference wr = (WeakReference) super.remove(key);

		Object object = wr.get();

		/*
		 * objects that are no longer referenced may have been garbage collected;
		 * such entries stay removed.
		 */
		if ( object == null ) {
			MessageBoard.getInstance().logDevToast(Level.INFO, String.format("%s is gabage collected.", key), true);
			return null;
		}

		// super.put stores the same WeakReference again at the end of the order, without
		// rewrapping and without the eviction check.
		super.put(key, wr);	

		return object;
	}

	@Override
	public Object put(Object key, Object value) {

		/*
		 * to save memory we remove the oldest item from the
		 * list when max is reached.
		 */
		if ((super.size() >= maxSize ) && (! super.containsKey(key))  ) {
			Object eldestKey = header.next.getKey();
			super.get(eldestKey);
			this.remove(eldestKey);
		}

		return super.put(key, new WeakReference<Object>(value));
	}

	/*
	 * Serialisation of the WeakLruCache
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	@Override
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {

		// maxSize is restored before the entries, so put applies the restored limit while reading.
		this.maxSize = in.readInt();
		final int size = in.readInt();
		for (int i = 0 ; i < size; i++) {
			this.put(in.readObject(), in.readObject());
		}
	}

	/*
	 * Serialisation of the WeakLruCache
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException {

		// write max size, number of entries and the entries
		out.writeInt(maxSize);		
		out.writeInt(this.size());
		Set<Object> keys = this.keySet();
		for ( Object key : keys ) {
			out.writeObject(key);
			// super.get skips the remove and re-put in get(), which would change the map while its
			// keys are iterated. It gives the weak reference, whose object is written.
			out.writeObject(((WeakReference) super.get(key)).get());
		}
	}
}
