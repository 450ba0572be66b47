package com.pelrozo.dlna.ctrl.serv.service.contentdirectory;

import java.util.ArrayList;

/**
 * Runs on another thread to hand one fetched batch of items and its index range to the service for
 * merging into the lazy list.
 */
final class LazyListUpdateTask implements Runnable {
	
	private ContentDirectoryService service;
	private final LazyList lazyList;
	private final ArrayList items;
	private final int startIndex;
	private final int endIndex;


	LazyListUpdateTask(ContentDirectoryService service, LazyList lazyList,
			ArrayList items, int startIndex, int endIndex) {
		this.service = service;
		this.lazyList = lazyList;
		this.items = items;
		this.startIndex = startIndex;
		this.endIndex = endIndex;
	}


	@Override
	public final void run() {
		service.updateLazyList(lazyList, items, startIndex, endIndex);
	}
}
