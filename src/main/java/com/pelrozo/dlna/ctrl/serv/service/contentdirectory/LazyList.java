/*
 * A list of browse results that grows in batches while it is being read. Items arrive through add
 * and addAll, and get asks the content directory service for another batch of BATCH_SIZE items
 * once the reader comes within PREFETCH_THRESHOLD items of the end. The fetching and hasMore flags
 * are shared with the service: get sets fetching to true, and setFetching and setHasMore let the
 * outside report progress. Index removals are counted in removedCount, and a registered listener
 * is told when items arrive.
 */
package com.pelrozo.dlna.ctrl.serv.service.contentdirectory;

import com.pelrozo.dlna.ctrl.serv.br.BrowseException;
import com.pelrozo.dlna.ctrl.serv.br.BrowseNode;
import com.pelrozo.dlna.ctrl.serv.browser.impl.ObservableList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Logger;

import unnamed.ListChangeListener;

/**
 * List class which does progressive fetching for a browse node.
 *
 * @param <T> The generic type of list to use.
 */
public final class LazyList<T> implements ObservableList<T>, List<T> {
	/**
	 * Number of items asked for in each fetch that get starts.
	 */
	private static int BATCH_SIZE = 100;
	/**
	 * A fetch starts once fewer than this many items are held beyond the requested index.
	 */
	private static int PREFETCH_THRESHOLD = 50;

	private String className = getClass().getName();
	private Logger logger = Logger.getLogger(className);

	/**
	 * Starts true, so the first reads may fetch; set through setHasMore once the source has no
	 * more items.
	 */
	private boolean hasMore = true;
	/**
	 * While this is true, get starts no further fetch and may wait for the running one; it stays
	 * true until setFetching(false) is called.
	 */
	private boolean fetching = false;
	private ListChangeListener listener;
	private transient ContentDirectoryService service;
	private String objectId;
	private List<T> items;
	/**
	 * Counts only successful removals by index.
	 */
	private int removedCount;


	public LazyList(ContentDirectoryService service, String objectId) {
		this.service = service;
		this.objectId = objectId;
		this.removedCount = 0;
		items = new ArrayList<T>();
	}
	
	public final int getRemovedCount() {
		return removedCount;
	}


	public final void notifyListChanged(int itemCount) {
		// Zero or negative counts and a missing listener produce no call.
		if (listener != null && itemCount > 0) {
			listener.onListChanged();
		}
	}


	@Override
	public final void setListener(ListChangeListener listener) {
		this.listener = listener;
	}


	public final void setFetching(boolean fetching) {
		this.fetching = fetching;
	}


	@Override
	public final T get(int index) {
		logger.entering(className, "get(index)", index);
		logger.finer("fetching=" + fetching);
		logger.finer("hasMore=" + hasMore);
		logger.finer("currentSize=" + items.size());

		int lazySize = items.size();
		// Index of the last item held; on an empty list it is -1, so any index of 0 or more throws
		// below.
		final int thresholdPoint = lazySize - 1;
		T val;
		if (index < thresholdPoint) {
			// Example: with 120 items, index 80 gives 120 < 50 + 80 and starts a fetch, while
			// index 60 gives 120 < 110 and does not; the flag is set before the call so a second
			// get cannot start a second fetch.
			if (!fetching && hasMore && items.size() < PREFETCH_THRESHOLD + index) {
				fetching = true;
				service.fetch((LazyList<BrowseNode>) this, BATCH_SIZE, false);
				logger.fine("Fetch trigerred.");
			}
			val = items.get(index);
		} else if (index == thresholdPoint) {
			// The last item is read before the wait, so the returned value is the item that was
			// last at the time of the call.
			val = items.get(index);
			// Last item requested: wait a while for a running fetch to deliver more data
			int timeOutMilliSecs = 2000;
			int eachIterationMSecs = 50;
			// Waits in 50 ms steps, at most 40 of them (2000 ms), and stops early once the list
			// grows, the fetch ends or no more items are expected.
			while(true == hasMore && true == fetching && lazySize == items.size()) {
				if (timeOutMilliSecs <= 0) {
					break;
				}

				try {
					Thread.sleep(eachIterationMSecs);
					timeOutMilliSecs -= eachIterationMSecs;
				} catch (Exception e) {
				}
			}
		}
		else {
			// Covers indexes at or past the current size.
			throw new IndexOutOfBoundsException("LazyList index = " + index);
		}

		logger.exiting(className, "get(index)");
		return val;
	}


	public final String getObjectId() {
		return objectId;
	}


	public final void setHasMore(boolean hasMore) {
		this.hasMore = hasMore;
	}


	@Override
	public final void add(int location, T object) {
		throw new BrowseException("Not implemented");
	}


	@Override
	public final boolean add(T object) {
		return items.add(object);
	}


	@Override
	public final boolean addAll(int location, Collection<? extends T> collection) {
		throw new BrowseException("Not implemented");
	}

	@Override
	public final boolean addAll(Collection<? extends T> collection) {
		return items.addAll(collection);
	}


	@Override
	public final void clear() {
		items.clear();
	}


	@Override
	public final boolean contains(Object object) {
		throw new BrowseException("Not implemented");
	}


	@Override
	public final boolean containsAll(Collection<?> collection) {
		throw new BrowseException("Not implemented");
	}


	@Override
	public final int indexOf(Object object) {
		return items.indexOf(object);
	}


	@Override
	public final boolean isEmpty() {
		return items.isEmpty();
	}


	@Override
	public final Iterator<T> iterator() {
		throw new BrowseException("Not implemented");
	}


	@Override
	public final int lastIndexOf(Object object) {
		throw new BrowseException("Not implemented");
	}


	@Override
	public final ListIterator<T> listIterator() {
		throw new BrowseException("Not implemented");
	}


	@Override
	public final ListIterator<T> listIterator(int location) {
		throw new BrowseException("Not implemented");
	}


	@Override
	public final T remove(int location) {
		T t = null;
		// A location past the end returns null and leaves the count unchanged; a negative location
		// reaches the backing list.
		if (location < items.size()) {
			t = items.remove(location);
			removedCount++;
		}
		return t;
	}

	@Override
	public final boolean remove(Object object) {
		throw new BrowseException("Not implemented");
	}


	@Override
	public final boolean removeAll(Collection<?> collection) {
		throw new BrowseException("Not implemented");
	}


	@Override
	public final boolean retainAll(Collection<?> collection) {
		throw new BrowseException("Not implemented");
	}


	@Override
	public final T set(int location, T object) {
		throw new BrowseException("Not implemented");
	}


	@Override
	public final int size() {
		return items.size();
	}


	@Override
	public final List<T> subList(int start, int end) {
		throw new BrowseException("Not implemented");
	}


	@Override
	public final Object[] toArray() {
		throw new BrowseException("Not implemented");
	}


	@Override
	public final <T> T[] toArray(T[] array) {
		throw new BrowseException("Not implemented");
	}

}
