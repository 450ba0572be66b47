package com.pelrozo.dlna.ctrl.serv.browser.impl;

import java.util.List;

import unnamed.ListChangeListener;

/**
 * A List that reports changes to a single listener, which null removes.
 */
public interface ObservableList<E> extends List<E> {

	/**
	 * Sets the listener object.
	 * 
	 * @param listener
	 *            the listener for list state changes. Use <code>null</code>
	 *            to remove a currently registered listener.
	 */
	public void setListener(ListChangeListener listener);
}
