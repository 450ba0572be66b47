/*
 * Hands out objects from a fixed starting set by moving each between a ready list and a rented
 * list; releaseAll returns every rented object at once.
 */
package com.pelrozo.dlna.ctrl.ui;

import java.util.ArrayList;
import java.util.List;

import unnamed.Checks;
import unnamed.InternalException;

/**
 * Reusable object pool.
 * 
 * This is a unsynchronized list.
 */
public final class ObjectPool<T> {
	
	private List<T> readyList = new ArrayList<T>();
	private List<T> rentList = new ArrayList<T>();
	
	public ObjectPool(List<T> l) {
		readyList.addAll(l);
	}
	
	public final T acquire() {
		T x;
		if (!readyList.isEmpty()) {
			// Takes from the head, so objects come out in the order they were supplied or
			// released; an empty pool throws rather than growing.
			x = readyList.remove(0);
			rentList.add(x);
		} else {
			throw new InternalException("Pool is empty");
		}
		Checks.checkNotNull("retVal", x);
		return x;
	}
	
	/**
	 * Releases one object.
	 */
	public final void release(T x) {
		readyList.add(x);
		rentList.remove(x);
	}
	
	public final void releaseAll() {
		readyList.addAll(rentList);
		rentList.clear();
	}
	
	// ------- $class
	
	public final String toString() {
		return new StringBuffer()
		.append("< readyList=")
		.append(readyList.size())
		.append(" rentList=")
		.append(rentList.size())
		.append(" >")
		.toString();
	}

}
