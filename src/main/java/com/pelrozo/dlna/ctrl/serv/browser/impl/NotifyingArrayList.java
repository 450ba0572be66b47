/*
 * An ArrayList that calls its one registered ListChangeListener after the overridden mutators
 * change it, so a view can refresh. add(int, E), set and clear always notify, even when set stores
 * the same object or clear runs on an empty list. The boolean add, addAll and remove(Object)
 * notify only when they report a change. remove(int) notifies only when the element it removed is
 * non-null. Listener calls run on the caller's thread after the change has been applied.
 */
package com.pelrozo.dlna.ctrl.serv.browser.impl;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.ListChangeListener;

public final class NotifyingArrayList<E> extends ArrayList<E> implements ObservableList<E>  {

	private static final long	serialVersionUID	= 1L;
	private ListChangeListener	listener;

	public NotifyingArrayList() {
		super();
	}

	public NotifyingArrayList(int capacity) {
		super(capacity);
	}

	/* (non-Javadoc)
	 * @see java.util.ArrayList#add(java.lang.Object)
	 */
	@Override
	public boolean add(E object) {
		boolean result = super.add(object);
		if ( result )
			notifyChanged(1);

		return result;
	}

	/* (non-Javadoc)
	 * @see java.util.ArrayList#add(int, java.lang.Object)
	 */
	@Override
	public void add(int index, E object) {
		super.add(index, object);
		notifyChanged(1);
	}

	/* (non-Javadoc)
	 * @see java.util.ArrayList#addAll(java.util.Collection)
	 */
	@Override
	public boolean addAll(Collection<? extends E> collection) {
		boolean result = super.addAll(collection);
		if ( result )
			notifyChanged(1);

		return result;
	}

	/* (non-Javadoc)
	 * @see java.util.ArrayList#addAll(int, java.util.Collection)
	 */
	@Override
	public boolean addAll(int index, Collection<? extends E> collection) {
		boolean result = super.addAll(index, collection);
		if ( result )
			notifyChanged(1);

		return result;
	}

	/* (non-Javadoc)
	 * @see java.util.ArrayList#clear()
	 */
	@Override
	public void clear() {
		// Notifies even when the list was already empty.
		super.clear();
		notifyChanged(1);
	}

	/* (non-Javadoc)
	 * @see java.util.ArrayList#remove(java.lang.Object)
	 */
	@Override
	public boolean remove(Object object) {
		boolean result = super.remove(object);
		if ( result )
			notifyChanged(1);

		return result;
	}

	/* (non-Javadoc)
	 * @see java.util.ArrayList#remove(int)
	 */
	@Override
	public E remove(int index) {
		E result = super.remove(index);
		if ( result != null )
			notifyChanged(1);

		return result;
	}

	/* (non-Javadoc)
	 * @see java.util.ArrayList#set(int, java.lang.Object)
	 */
	@Override
	public E set(int index, E object) {
		E result = super.set(index, object);
		notifyChanged(1);
		return result;
	}

	/* (non-Javadoc)
	 * @see ObservableList#setListener(ListChangeListener)
	 */
	@Override
	public void setListener(ListChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * The flags argument is not read; a null listener turns notification into a no-op.
	 */
	private void notifyChanged(int flags) {
		if ( listener != null )
			listener.onListChanged();
	}

}
